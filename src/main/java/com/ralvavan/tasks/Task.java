/*
 * Runs a unit of background work on an Android AsyncTask and lets several such tasks be chained,
 * each task handing its result to the next as parameters. linkedTo and computeLink make the first
 * task of a chain the root for every later task, give each task a position and share one
 * GlobalProgress among them. They also register each later task's forwarding listeners on the
 * root, so events fired on the root are fired again on every linked task. After a task's process
 * returns, onPostExecute updates the shared counters and then pauses, plays back a chosen task,
 * starts the linked task with the result, restarts the root, or reports that the whole chain is
 * done. Exceptions and cancellation are reported through the root's listeners, and on Honeycomb
 * and later the static pool executor is rebuilt whenever a task is constructed.
 */
package com.ralvavan.tasks;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.ralvavan.events.EventArgs;
import com.ralvavan.events.FireListener;
import com.ralvavan.events.GenericEvent;
import com.ralvavan.events.SimpleEvent;
import com.ralvavan.events.WeakEvent;
import com.ralvavan.events.WeakEventUtils;
import com.ralvavan.utils.EventListenerList;
import com.ralvavan.utils.SafeHandler;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 *
 * LightWeight Job
 *
 * You can link any number of {@link Task}<br>
 *
 */
public abstract class Task <Params, Progress, Result> {

    // Sets the amount of time an idle thread will wait for a task before terminating
    private static final int KEEP_ALIVE = 1;

    /**
     * Passed to the ThreadPoolExecutor built in MyAsyncTask's constructor, with KEEP_ALIVE read as
     * seconds.
     */
    private static final int CORE_POOL_SIZE = 5;
    private static final int MAXIMUM_POOL_SIZE = 128;

    /**
     * Static pool state, replaced on Honeycomb and later each time a MyAsyncTask is constructed,
     * which is once per Task.
     */
    private static ThreadFactory sThreadFactory;
    private static BlockingQueue<Runnable> sPoolWorkQueue;
    private static ThreadPoolExecutor _poolExecutor;

    /**
     * Shared id counter; it starts at -1 and is incremented before use, so the first Task created
     * gets id 0, the second 1, and so on.
     */
    protected static AtomicLong ID = new AtomicLong(-1);

    /**
     * Shared by all tasks to post chain continuations, exception reports and the delayed cancel
     * checks.
     */
    private static final Handler _handler = SafeHandler.getInstance().createHandler();

    /**
     * Dispatcher for SimpleEvent lists: it calls performed with the sender only and ignores the
     * args value.
     */
    private static FireListener<SimpleEvent, Object> fireSimpleListener = new FireListener<SimpleEvent, Object>() {

        public void process(Object sender, SimpleEvent l, Object args) {
            l.performed(sender);

        }
    };
    /**
     * Each Task owns one AsyncTask, created with the Task and never replaced; an AsyncTask can be
     * started only once, so process runs at most once per Task.
     */
    private Task<Params, Progress, Result>.MyAsyncTask _asyncTask = new MyAsyncTask();
    /**
     * Next task in the chain; its Params type equals this task's Result, so the value returned by
     * process is passed straight to it.
     */
    private Task<Result, ?, ?> _linkedTask;
    /**
     * First task of the chain; it points to itself until computeLink of a preceding task
     * overwrites it. Listener registration and the chain-wide flags _nextTaskPaused and
     * _playBackHead are kept on this task.
     */
    private Task<?, ?, ?> _rootTask;
    /**
     * position of task in tasks linked list starting from head -> position = 1
     */
    private int _taskPosition;
    // the user defined object attached to this task
    private Object _tag = null;
    private Params _params;
    /**
     * Replaced by the predecessor's instance in computeLink, so all tasks of a chain update the
     * same counters.
     */
    private GlobalProgress _globalProgress = new GlobalProgress();
    /**
     * Only read and written on the root; set by pauseProcessing and cleared in onPostExecute after
     * the paused event fires.
     */
    private boolean _nextTaskPaused;
    private Progress _currentProgress;
    protected Long _id = ID.incrementAndGet();
    protected Result _result;
    /**
     * Set by doInBackground when process throws; it keeps onPostExecute from firing the completed
     * event and from moving the chain on.
     */
    protected AtomicBoolean _taskFailed = new AtomicBoolean(false);
    /**
     * Set once doInBackground returns and again in onPostExecute; once true, execute no longer
     * starts the AsyncTask but moves the chain on.
     */
    protected AtomicBoolean _taskFinished = new AtomicBoolean(false);
    protected boolean _isIndeterminateProgress = false;
    /**
     * Read on the root only: a task that onPostExecute runs next instead of the linked task.
     */
    private Task<?, ?, ?> _playBackHead;
    /**
     * Executor used on Honeycomb and later; null until setPoolExecutor or the first execute fills
     * it.
     */
    private ThreadPoolExecutor _defaultExecutor;
    /**
     * Each list holds WeakEvent wrappers added by the matching addWeak method and is fired through
     * WeakEventUtils with one of the dispatchers below.
     */
    private EventListenerList _startEventListeners = new EventListenerList();
    private EventListenerList _cancelEventListeners = new EventListenerList();
    private EventListenerList _progressEventListeners = new EventListenerList();
    private EventListenerList _globalProgressEventListeners = new EventListenerList();
    private EventListenerList _globalCompleteEventListeners = new EventListenerList();
    private EventListenerList _completeWeakEventListeners = new EventListenerList();
    private EventListenerList _linkedTasksCompleteWeakEventListeners = new EventListenerList();
    private EventListenerList _linkedTasksPausedWeakEventListeners = new EventListenerList();
    private EventListenerList _suspendEventListeners = new EventListenerList();
    private EventListenerList _exceptionEventListeners = new EventListenerList();
    private final AtomicInteger mCount = new AtomicInteger(1);
    /**
     * Added to the shared _progress when this task finishes; with the default of 1, each
     * unweighted task adds 1.
     */
    private double _progressWeight = 1;
    /**
     * When true, onPostExecute of this task skips the pause and playback branches and restores the
     * root's playback head after starting the linked task.
     */
    private boolean _groupExecution = false;

    /**
     * Makes a standalone chain of one: this task is its own root at position 1, and the total
     * count starts at 1.
     */
    public Task() {
        _taskPosition = 1;
        _rootTask = this;
        // at least one task
        _globalProgress._nbTotalTasks = _taskPosition;
    }

    /**
     * Stores params for the no-argument execute; execute(Params) uses its own argument instead.
     */
    public Task(Params params) {
        this();
        _params = params;
    }

    public Params getParams() {
        return _params;
    }

    public Long getId() {
        return _id;
    }

    public void setTag(Object object) {
        _tag = object;
    }

    public Object getTag() {
        return _tag;
    }

    public boolean isIndeterminateProgress() {
        return _isIndeterminateProgress;
    }

    /**
     * Listeners added on a linked task still fire, because the root passes its exception events on
     * to each linked task's own list through exceptionListener.
     */
    public void addWeakExceptionListener(GenericEvent<Exception> listener) {
        _exceptionEventListeners.add(WeakEvent.class,
                new WeakEvent<GenericEvent<Exception>>(listener));
    }
    public void removeWeakExceptionListener(GenericEvent<Exception> listener) {
        WeakEventUtils.removeWeakEvent(_exceptionEventListeners, listener);
    }
    public void addWeakStartListener(SimpleEvent listener) {
        _startEventListeners.add(WeakEvent.class, new WeakEvent<SimpleEvent>(
                listener));
    }

    public void removeWeakStartListener(SimpleEvent listener) {
        WeakEventUtils.removeWeakEvent(_startEventListeners, listener);
    }

    public void addWeakCancelListener(SimpleEvent listener) {
        _cancelEventListeners.add(WeakEvent.class, new WeakEvent<SimpleEvent>(
                listener));
    }

    public void removeWeakCancelListener(SimpleEvent listener) {
        WeakEventUtils.removeWeakEvent(_cancelEventListeners, listener);
    }

    /**
     * Fired on the root when the last task of the chain completes, and passed on to each linked
     * task.
     */
    public void addWeakAllTasksCompleteListener(SimpleEvent listener) {
        _linkedTasksCompleteWeakEventListeners.add(WeakEvent.class,
                WeakEventUtils.create(listener));
    }

    public void removeWeakAllTasksCompleteListener(SimpleEvent listener) {
        WeakEventUtils.removeWeakEvent(_linkedTasksCompleteWeakEventListeners,
                listener);
    }

    /**
     * Fired on the root when a task finishes while pauseProcessing is in effect.
     */
    public void addWeakLinkedTasksPausedListener(SimpleEvent listener) {
        _linkedTasksPausedWeakEventListeners.add(WeakEvent.class,
                WeakEventUtils.create(listener));
    }

    public void removeWeakLinkedTasksPausedListener(SimpleEvent listener) {
        WeakEventUtils.removeWeakEvent(_linkedTasksPausedWeakEventListeners, listener);
    }

    /**
     * Fired only on this task, and only when it finishes neither cancelled nor failed; listeners
     * receive the result.
     */
    public void addWeakCompleteListener(GenericEvent<Result> listener) {
        _completeWeakEventListeners.add(WeakEvent.class,
                WeakEventUtils.create(listener));
    }

    public void removeWeakCompleteListener(GenericEvent<Result> listener) {
        WeakEventUtils.removeWeakEvent(_completeWeakEventListeners, listener);
    }

    public void addWeakProgressListener(GenericEvent<Progress> listener) {
        _progressEventListeners.add(WeakEvent.class,
                WeakEventUtils.create(listener));
    }

    public void removeWeakProgressListener(GenericEvent<Progress> listener) {
        WeakEventUtils.removeWeakEvent(_progressEventListeners, listener);
    }

    public void addWeakGlobalProgressListener(
            GenericEvent<GlobalProgress> listener) {
        _globalProgressEventListeners.add(WeakEvent.class,
                WeakEventUtils.create(listener));
    }

    public void removeWeakGlobalProgressListener(
            GenericEvent<GlobalProgress> listener) {
        WeakEventUtils.removeWeakEvent(_globalProgressEventListeners, listener);
    }

    /**
     * this event is fired each time a task of the chain completes
     *
     * @param listener
     */
    public void addWeakGlobalCompleteListener(SimpleEvent listener) {
        _globalCompleteEventListeners.add(WeakEvent.class,
                WeakEventUtils.create(listener));
    }

    public void removeWeakGlobalCompleteListener(SimpleEvent listener) {
        WeakEventUtils
                .removeWeakEvent(_globalCompleteEventListeners, listener);
    }

    public void addWeakSuspendListener(GenericEvent<Progress> listener) {
        _suspendEventListeners.add(WeakEvent.class,
                WeakEventUtils.create(listener));
    }

    public void removeWeakSuspendListener(GenericEvent<Progress> listener) {
        WeakEventUtils.removeWeakEvent(_suspendEventListeners, listener);
    }

    private void fireStartedEvent(Object sender) {
        WeakEventUtils.fireWeakEvent(sender, _startEventListeners,
                fireSimpleListener);
    }

    private void fireCancelledEvent(Object sender) {
        WeakEventUtils.fireWeakEvent(sender, _cancelEventListeners,
                fireSimpleListener);
    }

    private void fireProgressEvent(Object sender, Progress progress) {
        WeakEventUtils.fireWeakEvent(sender, _progressEventListeners,
                fireGenericProgressListener, progress);
    }

    /**
     * Always passes the shared _globalProgress, whatever the sender is; it is called on the root
     * so that linked tasks receive it through globalProgressListener.
     */
    private void fireGlobalProgressEvent(Object sender) {
        WeakEventUtils.fireWeakEvent(sender, _globalProgressEventListeners,
                fireGenericGlobalProgressListener, _globalProgress);
    }

    private void fireGlobalCompleteEvent(Object sender) {
        WeakEventUtils.fireWeakEvent(sender, _globalCompleteEventListeners,
                fireSimpleListener);
    }

    private void fireWeakLinkedTasksCompletedEvent(Object sender) {
        WeakEventUtils.fireWeakEvent(sender,
                _linkedTasksCompleteWeakEventListeners, fireSimpleListener);
    }

    private void fireWeakLinkedTasksPausedEvent(Object sender) {
        WeakEventUtils.fireWeakEvent(sender,
                _linkedTasksPausedWeakEventListeners, fireSimpleListener);
    }

    private void fireWeakCompletedEvent(Object sender, Result result) {
        WeakEventUtils.fireWeakEvent(sender, _completeWeakEventListeners,
                fireGenericResultListener, result);
    }

    private void fireWeakExceptionEvent(Object sender,final Exception exc) {
        WeakEventUtils.fireWeakEvent(sender, _exceptionEventListeners,
                fireGenericExceptionListener, exc);
    }

    /**
     * Empty hook for subclasses.
     */
    protected void onSuspended(Progress... values) {
    }

    /**
     * Dispatcher for GenericEvent lists: it wraps the value in EventArgs before calling performed,
     * and is reused for results and exceptions.
     */
    private class FireGeneric<R> implements
            FireListener<GenericEvent<R>, R> {
        @SuppressWarnings("unchecked")
        public void process(Object sender, GenericEvent<R> l,
                            R args) {
            l.performed(sender, new EventArgs<R>(args));
        }
    };

    private FireListener<GenericEvent<Progress>, Progress> fireGenericProgressListener = new FireListener<GenericEvent<Progress>, Progress>() {
        @SuppressWarnings("unchecked")
        public void process(Object sender,
                            GenericEvent<Progress> l, Progress args) {
            l.performed(sender, new EventArgs<Progress>(args));
        }
    };

    private FireListener<GenericEvent<GlobalProgress>, GlobalProgress> fireGenericGlobalProgressListener = new FireListener<GenericEvent<GlobalProgress>, GlobalProgress>() {
        @SuppressWarnings("unchecked")
        public void process(Object sender,
                            GenericEvent<GlobalProgress> l, GlobalProgress args) {
            l.performed(sender,
                    new EventArgs<GlobalProgress>(args));
        }
    };

    private FireListener<GenericEvent<Result>, Result> fireGenericResultListener = new FireGeneric<Result>();

    private FireListener<GenericEvent<Exception>, Exception> fireGenericExceptionListener = new FireGeneric<Exception>();

    /*
     * ***************** task linkage ******************************
     */

    private synchronized void computeLink() {
        // Walks the chain from this task to the tail, recursing once per link: each successor gets
        // this task's root, this position plus one and the same GlobalProgress, and the tail
        // writes its own position as the total.
        if (_globalProgress == null)
            _globalProgress = new GlobalProgress();
        if (_linkedTask != null) {
            // Must run before the root is overwritten, so the listeners come off the old root
            // rather than the new one; without it a re-linked task would keep receiving events
            // from its former chain, or be registered twice on the same root.
            removeLinkedTaskListeners();
            _linkedTask._rootTask = _rootTask;
            // Root-level events reach the successor only through these six registrations.
            _linkedTask._rootTask.addWeakAllTasksCompleteListener(_linkedTask.linkedTasksCompleteListener);
            _linkedTask._rootTask.addWeakCancelListener(_linkedTask.cancelListener);
            _linkedTask._rootTask.addWeakGlobalProgressListener(_linkedTask.globalProgressListener);
            _linkedTask._rootTask.addWeakGlobalCompleteListener(_linkedTask.globalCompleteListener);
            _linkedTask._rootTask.addWeakExceptionListener(_linkedTask.exceptionListener);
            _linkedTask._rootTask.addWeakLinkedTasksPausedListener(_linkedTask.linkedTasksPausedListener);

            _linkedTask._taskPosition = _taskPosition + 1;
            _linkedTask._globalProgress = _globalProgress;
            // The recursion makes the order of linking irrelevant: if B was already linked to C
            // under root B, linking A to B moves C to root A at position 3 and sets _nbTotalTasks
            // to 3.
            _linkedTask.computeLink();
        } else
            _globalProgress._nbTotalTasks = _taskPosition;
    }

    /**
     * Removes the linked task's listeners from the head of its chain.
     */
    private void removeLinkedTaskListeners() {
        _linkedTask._rootTask
                .removeWeakAllTasksCompleteListener(_linkedTask.linkedTasksCompleteListener);
        _linkedTask._rootTask.removeWeakCancelListener(_linkedTask.cancelListener);
        _linkedTask._rootTask
                .removeWeakGlobalProgressListener(_linkedTask.globalProgressListener);
        _linkedTask._rootTask
                .removeWeakGlobalCompleteListener(_linkedTask.globalCompleteListener);
        _linkedTask._rootTask
                .removeWeakExceptionListener(_linkedTask.exceptionListener);
        _linkedTask._rootTask
                .removeWeakLinkedTasksPausedListener(_linkedTask.linkedTasksPausedListener);
    }

    /**
     * Stores the group flag on this task only; it changes onPostExecute of this task, not of its
     * successor.
     */
    public synchronized void linkedTo(Task<Result,?,?> t,boolean groupExecution){
        this._groupExecution = groupExecution;
        linkedTo(t);
    }

    public synchronized void linkedTo(Task<Result,?,?> t) {
        // Detaches the current successor: its listeners leave the old root, it becomes its own
        // root at position 1, and computeLink renumbers the tasks after it.
        if (_linkedTask != null) {
            removeLinkedTaskListeners();
            _linkedTask._rootTask = _linkedTask;
            _linkedTask._taskPosition = 1;
            _linkedTask.computeLink();
        }
        // Passing null only detaches the current successor.
        _linkedTask = t;
        if (_linkedTask != null) {
            computeLink();
        }
    }

    public synchronized Task<Result, ?, ?> getLinkedTask() {
        return _linkedTask;
    }

    public synchronized Task<?, ?, ?> head() {
        return _rootTask;
    }

    public synchronized int getPosition() {
        return _taskPosition;
    }

    /**
     * Returns the shared GlobalProgress's _max, or 1 when there is none.
     */
    public int getLinkedTasksSize() {
        return _globalProgress != null ? _globalProgress._max : 1;
    }

    public synchronized Task<?, ?, ?> tail() {
        // Follows the links recursively, one call per remaining task.
        return _linkedTask == null ? this : _linkedTask.tail();
    }

    /**
     * Uses the params given to the constructor, or null if none; the chain restarts the root
     * through this method.
     */
    public void execute() {
        execute(_params);
    }

    public Progress getCurrentProgress() {
        return _currentProgress;
    }

    public GlobalProgress getGlobalProgress() {
        return _globalProgress;
    }

    /**
     * start task with the given parameters; once this task has finished,
     * the chain continues with the linked task or the head
     *
     * @param params
     */
    @SuppressLint("NewApi")
    public void execute(Params params) {
        // A task that has not finished starts its AsyncTask; a finished one moves the chain on
        // instead, so a root restarted after it has run passes its stored result to its linked
        // task.
        if (!_taskFinished.get()) {
            _taskFinished.set(false);
            try {
                // Honeycomb and later run on a thread pool executor; older platforms use
                // AsyncTask.execute.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // The first execute fixes the executor to whatever static pool is current at
                    // that time.
                    if (_defaultExecutor == null) {
                        _defaultExecutor = _poolExecutor;
                    }
                    _asyncTask.executeOnExecutor(_defaultExecutor, params);
                } else {
                    _asyncTask.execute(params);
                }

            } catch (IllegalStateException e) {
                // AsyncTask throws IllegalStateException when it is already running or has already
                // run; the stack trace is printed and the call otherwise does nothing.
                e.printStackTrace();
            }
        } else {
            // Posted rather than run inline, so the continuation happens on the handler's thread
            // after the current call returns.
            _handler.post(new Runnable() {

                public void run() {
                    // Continues with the linked task and this task's stored result; at the tail it
                    // restarts the root if fewer tasks have finished than the total, and otherwise
                    // reports chain completion through the root.
                    if (_linkedTask != null)
                        _linkedTask.execute(_result);
                    else if (_globalProgress._nbFinishedTasks < _globalProgress._nbTotalTasks)
                        _rootTask.execute();
                    else
                        _rootTask.fireWeakLinkedTasksCompletedEvent(Task.this);
                }

            });

        }
    }

    /**
     * Only has an effect if called before the first execute, since the AsyncTask is started at
     * most once.
     */
    public void setPoolExecutor(ThreadPoolExecutor executor) {
        _defaultExecutor = executor;
    }

    /**
     * Cancels this task while it is running; if it is pending or finished,
     * the cancellation is passed on to the linked task, if any.
     *
     * @param interupt
     */
    public synchronized void cancel(boolean interupt) {
        // Example: in a chain A to B where A is finished and B is running, cancelling A reaches B
        // and cancels its AsyncTask; a pending or finished tail cancels its own AsyncTask.
        AsyncTask.Status status = _asyncTask.getStatus();
        if (status == AsyncTask.Status.FINISHED
                || status == AsyncTask.Status.PENDING) {
            if (_linkedTask != null)
                _linkedTask.cancel(interupt);
            else
                _asyncTask.cancel(interupt);
        } else
            _asyncTask.cancel(interupt);

    }

    /**
     * whether this task was cancelled
     *
     * @return
     */
    public boolean isCancelled() {
        // Reflects only this task's AsyncTask, not the rest of the chain.
        return _asyncTask.isCancelled();
    }

    /**
     * publish this current specified progress <br>
     * the main thread listeners will notify with this current specified progress<br>
     * publishing null or empty values resets the current progress
     *
     * @param values
     */
    protected void publishProgress(Progress... values) {
        // Goes through the AsyncTask so that onProgressUpdate runs on the UI thread rather than on
        // the worker.
        _asyncTask.onProgress(values);
    }

    /**
     * run in uiThread, override this method to hit the progress updates in
     * child thread
     *
     * @param values
     */
    protected void onProgressUpdate(Progress... values) {
        // Only the first value is used; a null or empty array clears the current progress without
        // firing any event.
        if (null != values && 0 < values.length) {
            _currentProgress = values[0];
            fireProgressEvent(this, values[0]);
            // Stores the value of whichever task reported last in the shared object, then fires on
            // the root so every linked task's global-progress listeners see it.
            if (_globalProgress != null)
                _globalProgress._taskProgress = values[0];
            _rootTask.fireGlobalProgressEvent(this);
        } else
            _currentProgress = null;
    }

    /**
     * run in uiThread, override this method to do stuff
     */
    protected void onCancelled() {
        // On Honeycomb and later the cancel event fires at once. Older platforms wait until
        // doInBackground or the AsyncTask has finished, checking again every 100 ms through the
        // handler.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Fired on the root so the cancel reaches the root's listeners and, through
            // cancelListener, every linked task's listeners.
            _rootTask.fireCancelledEvent(this);
        } else {
            if (_taskFinished.get())
                _rootTask.fireCancelledEvent(this);
            else if (_asyncTask.getStatus() == AsyncTask.Status.FINISHED)
                _rootTask.fireCancelledEvent(this);
            else
                _handler.postDelayed(new Runnable() {
                    public void run() {
                        onCancelled();
                    }
                }, 100);
        }
    }


    // only affect head -> _rootTask._nextTaskPaused
    // in post execute method -> if _nextTaskPaused is true::
    //                                 -> we fire the linked tasks paused listeners
    //                                 -> and set _nextTaskPaused to false (again)
    public void pauseProcessing() {
        // Takes effect only when a task with _groupExecution false finishes; a running task is not
        // stopped.
        _rootTask._nextTaskPaused = true;
    }

    /**
     * run in uiThread, before the background processing, the method is called to
     * prepare for doInBackground(Params)<br>
     * Override this method to do stuff
     */
    protected void onPreExecute() {
        // Only this task's listeners hear the start event; it is not passed through the root.
        fireStartedEvent(this);
    }

    /**
     * run in uiThread when doInBackground return result <br>
     * Override this method to do stuff
     *
     * @param result
     */
    protected void onPostExecute(Result result) {
        // Marked finished first, so a later execute on this task moves the chain on instead of
        // trying to start the AsyncTask again.
        _taskFinished.set(true);
        // Fired for every task that reaches here, failed ones included, before the counters are
        // updated.
        _rootTask.fireGlobalCompleteEvent(this);
        if (_globalProgress != null) {
            // Example: with weights 1, 1 and 2, _progress grows by 1, 1 and then 2 as the three
            // tasks finish, while _nbFinishedTasks counts 1, 2 and 3.
            _globalProgress._progress += _progressWeight;
            _globalProgress._nbFinishedTasks += 1;
        }
        _result = result;

        // Task is not cancelled nor failed
        if (!isCancelled() && !_taskFailed.get()) {
            fireWeakCompletedEvent(this, result);
            // A cancel requested by a completed listener is handled at once by calling
            // onCancelled.
            if (isCancelled())
                onCancelled();
        }
        // The chain decision is made under this task's lock, while the flags are read from the
        // root.
        synchronized (this) {
            // head was pause between two jobs
            if (!_groupExecution && _rootTask._nextTaskPaused) {
                // paused after the last task: report completion instead of pause
                if (_linkedTask == null && _globalProgress._nbFinishedTasks == _globalProgress._nbTotalTasks) {
                    // Nothing is left to resume, so completion is reported instead of a pause and
                    // the method returns here.
                    _rootTask.fireWeakLinkedTasksCompletedEvent(this);
                    return;
                }
                // reset paused
                _rootTask._nextTaskPaused = false;
                // fire paused event
                _rootTask.fireWeakLinkedTasksPausedEvent(this);

            }
            // task not cancelled nor failed
            else if (!isCancelled() && !_taskFailed.get()) {
                // head was triggered in pause between two tasks -> playback the head
                if (!_groupExecution && _rootTask._playBackHead != null && _rootTask._playBackHead != this)
                    _rootTask._playBackHead.execute();
                else if (_linkedTask != null) {
                    // In group execution the root's playback head is read before the linked task
                    // starts and written back afterwards.
                    Task<?,?,?> playback = _rootTask._playBackHead;
                    // Hands this task's result to the successor as its Params; on Honeycomb and
                    // later the call returns once the AsyncTask is queued.
                    _linkedTask.execute(result);
                    if (_groupExecution)
                        _rootTask._playBackHead = playback;
                }
                // some tasks of the chain are not finished yet
                // root is the head of the chain
                else if (_globalProgress._nbFinishedTasks < _globalProgress._nbTotalTasks)
                    _handler.post(new Runnable() {
                        // If the root has not run yet it starts now; if it has, its execute passes
                        // its stored result to its linked task.
                        public void run() {
                            _rootTask.execute();
                        }
                    });
                // last task:
                else if (_globalProgress._nbFinishedTasks == _globalProgress._nbTotalTasks) {
                    // fire linked tasks completed using flat architecture
                    _rootTask.fireWeakLinkedTasksCompletedEvent(this);
                } else {
                    // launch exception on this task: somehow the globalProgress was not correct
                    if (Debug.LOGENABLED)
                        Log.w("Downloader|Task", "_nbFinishedTasks ("
                                + _globalProgress._nbFinishedTasks
                                + ") > ("
                                + _globalProgress._nbTotalTasks
                                + ") _nbTotalTasks");
                    // Reported through the root's exception listeners, and from there to every
                    // linked task's listeners, instead of being thrown.
                    _rootTask
                            .fireWeakExceptionEvent(
                                    this,
                                    new RuntimeException(
                                            "finished tasks can't be greater than total tasks"));

                }
            }
        }

    }

    /**
     * process the action, this method is called in background thread
     */
    protected abstract Result process(Params params) throws Exception;

    /**
     * return status of asyncTask
     */
    public AsyncTask.Status getStatus() {
        // Status of this task's AsyncTask only.
        return _asyncTask.getStatus();
    }

    /**
     * Clears the listed event lists and then cancels with interruption; through cancel, that may
     * reach the successor instead of this task.
     */
    protected synchronized void terminate() {
        WeakEventUtils.clearWeakEvents(_exceptionEventListeners);
        WeakEventUtils.clearWeakEvents(_cancelEventListeners);
        WeakEventUtils.clearWeakEvents(_startEventListeners);
        WeakEventUtils.clearWeakEvents(_progressEventListeners);
        WeakEventUtils.clearWeakEvents(_globalProgressEventListeners);
        WeakEventUtils.clearWeakEvents(_linkedTasksCompleteWeakEventListeners);
        WeakEventUtils.clearWeakEvents(_linkedTasksPausedWeakEventListeners);
        WeakEventUtils.clearWeakEvents(_completeWeakEventListeners);
        cancel(true);
    }

    /**
     * Stored on the root whatever task this is called on; onPostExecute of a non-group task then
     * runs t instead of the linked task, unless t is the task that is finishing.
     */
    public synchronized void setPlayBackHead(Task<?, ?, ?> t) {
        _rootTask._playBackHead = t;
    }

    public double getProgressWeight() {
        return _progressWeight;
    }

    /**
     * Read when the task finishes; a weight of 0 leaves _progress unchanged for this task.
     */
    public void setProgressWeight(double progressWeight) {
        this._progressWeight = progressWeight;
    }

    /**
     * Connects AsyncTask callbacks to the Task methods of the same name and runs process in
     * doInBackground.
     */
    private class MyAsyncTask extends AsyncTask<Params, Progress, Result> {
        private MyAsyncTask() {

            // Every construction replaces the static factory, queue and pool; a task that has not
            // yet executed picks up whichever pool is current when it first executes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                sThreadFactory = new ThreadFactory() {
                    private final AtomicInteger mCount = new AtomicInteger(1);

                    // Names threads AsyncTask #1, #2 and so on; the count restarts with each new
                    // factory.
                    public Thread newThread(Runnable r) {
                        return new Thread(r, "AsyncTask #"
                                + mCount.getAndIncrement());
                    }
                };
                // The queue holds 10 entries. Five core threads take work first, then up to 10
                // runs wait here, and only when the queue is full are extra threads started, up to
                // 128. Idle threads, the core five included, end after 1 second.
                sPoolWorkQueue = new LinkedBlockingQueue<Runnable>(10);
                _poolExecutor = new ThreadPoolExecutor(
                        CORE_POOL_SIZE,
                        MAXIMUM_POOL_SIZE,
                        KEEP_ALIVE,
                        TimeUnit.SECONDS,
                        sPoolWorkQueue,
                        sThreadFactory
                );
                _poolExecutor.allowCoreThreadTimeOut(true);
            }
        }

        @Override
        protected void onProgressUpdate(Progress... values) {
            super.onProgressUpdate(values);
            // Progress that arrives after cancellation is dropped.
            if (!isCancelled())
                Task.this.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // AsyncTask calls onCancelled instead of onPostExecute when cancelled, so a task
            // cancelled before finishing does not update the shared counters or start its
            // successor.
            Task.this.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Task.this.onPreExecute();
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            Task.this.onPostExecute(result);
        }

        /**
         * runs process() on the worker thread; failures are reported to the
         * head's exception listeners on the handler thread
         */
        @Override
        protected final Result doInBackground(Params... params) {
            // Cleared at the start and set again only if process throws.
            _taskFailed.set(false);
            Result result = null;
            // A task cancelled before its worker reaches this point skips process and returns
            // null.
            if (!isCancelled()) {
                try {
                    // Only the first parameter is passed to process; execute always supplies
                    // exactly one.
                    result = process(params[0]);
                } catch (final Exception ex) {
                    _taskFailed.set(true);
                    // The result stays null, and because _taskFailed is set, onPostExecute skips
                    // the completed event and the successor.
                    _handler.post(new Runnable() {
                        public void run() {
                            if (ex != null)
                                _rootTask.fireWeakExceptionEvent(Task.this, ex);
                        }
                    });

                }
            }
            // Set here on the worker, so get and the older-platform cancel polling see completion
            // before onPostExecute runs.
            _taskFinished.set(true);
            return result;
        }

        /**
         * send progress event
         *
         * @param values value of progress
         */
        public void onProgress(Progress... values) {
            // Gives the enclosing Task access to AsyncTask's protected publishProgress.
            super.publishProgress(values);
        }
    }

    public Result get() throws ExecutionException, InterruptedException{
        Result res = null;
        // Blocks until the background work returns. Once a cancelled task has finished it returns
        // null.
        if(_asyncTask != null && (!_taskFinished.get() || !_asyncTask.isCancelled())){
            // AsyncTask.get throws CancellationException when cancelled; exceptions from process
            // are caught in doInBackground, so they come back as a null result.
            res = _asyncTask.get();
        }
        return res;
    }

    /**
     * Forwarding listeners: computeLink registers each one on the root, and each fires the root's
     * event again into this task's own list, keeping the original sender.
     */
    GenericEvent<Exception> exceptionListener = new GenericEvent<Exception>() {
        public void performed(Object sender, EventArgs<Exception> args) {
            fireWeakExceptionEvent(sender, args.getValue1());
        }
    };

    SimpleEvent cancelListener = new SimpleEvent() {
        public void performed(Object sender) {
            Task.this.fireCancelledEvent(sender);
        }
    };

    SimpleEvent linkedTasksCompleteListener = new SimpleEvent() {
        public void performed(Object sender) {
            fireWeakLinkedTasksCompletedEvent(sender);
        }
    };

    SimpleEvent linkedTasksPausedListener = new SimpleEvent() {
        public void performed(Object sender) {
            fireWeakLinkedTasksPausedEvent(sender);
        }
    };

    /**
     * Ignores the EventArgs value; fireGlobalProgressEvent sends this task's _globalProgress,
     * which computeLink made the same object as the root's.
     */
    GenericEvent<GlobalProgress> globalProgressListener = new GenericEvent<GlobalProgress>() {

        public void performed(Object sender, EventArgs<GlobalProgress> progress) {
            fireGlobalProgressEvent(sender);
        }
    };

    SimpleEvent globalCompleteListener = new SimpleEvent() {
        public void performed(Object sender) {
            fireGlobalCompleteEvent(sender);
        }
    };

}

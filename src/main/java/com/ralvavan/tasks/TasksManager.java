package com.ralvavan.tasks;

import android.os.Handler;

import com.ralvavan.events.EventArgs;
import com.ralvavan.events.EventArgs2;
import com.ralvavan.events.FireListener;
import com.ralvavan.events.GenericEvent;
import com.ralvavan.events.GenericEvent2;
import com.ralvavan.events.SimpleEvent;
import com.ralvavan.events.WeakEvent;
import com.ralvavan.events.WeakEventUtils;
import com.ralvavan.utils.EventListenerList;
import com.ralvavan.utils.SafeHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Manages {@link com.ralvavan.tasks.Task} and executes it one after one in
 * the same order as they where added.
 */
public class TasksManager {

    /**
     * All tasks
     */
    private ConcurrentLinkedQueue<Task<?, ?, ?>> _tasks = new ConcurrentLinkedQueue<>();

    /**
     * Pending tasks
     */
    private List<Task<?, ?, ?>> _pendingTasks = new ArrayList<>();


    /**
     * Running tasked
     */
    private ConcurrentLinkedQueue<Task<?, ?, ?>> _runningTasks = new ConcurrentLinkedQueue<>();

    /**
     * Listeners
     */
    private EventListenerList _tasksListChangedEventListeners = new EventListenerList();
    private EventListenerList _allTasksCompletedEventListeners = new EventListenerList();

    private static FireListener<SimpleEvent, Object> fireSimpleListener = new FireListener<SimpleEvent, Object>() {

        @Override
        public void process(Object sender, SimpleEvent l, Object args) {
            l.performed(sender);
        }
    };


    SimpleEvent linkedTaskPausedListener = new SimpleEvent() {

        @Override
        public void performed(Object sender) {
            // The sender may be a linked task; the manager tracks only chain heads, so every
            // lookup and removal uses head().
            Task<?, ?, ?> t = ((Task) sender).head();

            // Passing true puts the paused head back into the pending list instead of dropping it
            // from _tasks, so it resumes later.
            executeNextTask(t, true);
        }
    };

    private void removeListeners(Task<?, ?, ?> t) {
        t.removeWeakAllTasksCompleteListener(completeListener);
        t.removeWeakCancelListener(cancelledListener);
        t.removeWeakExceptionListener(exceptionListener);
        t.removeWeakLinkedTasksPausedListener(linkedTaskPausedListener);
    }

    private void bindListeners(Task<?, ?, ?> t) {

        t.addWeakAllTasksCompleteListener(completeListener);
        t.addWeakCancelListener(cancelledListener);
        t.addWeakExceptionListener(exceptionListener);
        t.addWeakLinkedTasksPausedListener(linkedTaskPausedListener);
    }

    SimpleEvent completeListener = new SimpleEvent() {

        @Override
        public void performed(Object sender) {
            // Runs the next pending task before detaching listeners, so this head counts as
            // finished once it leaves _tasks.
            Task<?, ?, ?> t = ((Task) sender).head();

            executeNextTask(t);

            removeListeners(t);
        }
    };

    SimpleEvent cancelledListener = new SimpleEvent() {

        @Override
        public void performed(Object sender) {

            Task<?, ?, ?> t = ((Task) sender).head();
            // A cancelled running head frees the slot for the next task; a pending one is only
            // dropped from the lists, so nothing new starts.
            if (_runningTasks.contains(t))
                executeNextTask(t);
            else
                remove(t);


            removeListeners(t);
        }
    };

    GenericEvent<Exception> exceptionListener = new GenericEvent<Exception>() {

        @Override
        public void performed(Object sender, EventArgs<Exception> progress) {

            Task<?, ?, ?> t = ((Task) sender).head();
            executeNextTask(t);

            removeListeners(t);
        }
    };

    /**
     * Task Execution Management class
     */
    private class TaskManagement {

        boolean _parallel = false;
    }

    Handler handler = SafeHandler.getInstance().createHandler();

    /**
     * Adds a task to the pool. If the pool is running, it would queue the task
     * to the end of the queue of the pool. Otherwise, it would run the task
     * immediately
     *
     * @param task The definition of the task
     * @param <Result> The type of the result of task
     */

    public <Result> void post(final Task<?, ?, Result> task) {

        // Listeners are bound before the task can run, so a task that finishes at once still
        // reaches executeNextTask.
        bindListeners(task);

        fireListChanged(ChangeType.ADDED, task);

        synchronized (this) {
            // Only one task runs at a time: the new task starts only when nothing is running,
            // otherwise it waits in _pendingTasks in arrival order.
            Task<?, ?, ?> runningTask = _runningTasks.peek();
            _tasks.add(task);

            if (runningTask == null) {
                _runningTasks.add(task);
                task.execute();
            } else {
                _pendingTasks.add(task);
            }
        }
    }

    /**
     * Fire list changed events
     *
     * @param changeType The change type
     * @param t The task message
     */
    private void fireListChanged(ChangeType changeType, Task<?, ?, ?> t) {
        EventArgs2<ChangeType, Task<?, ?, ?>> evt = new EventArgs2<>(changeType, t);
        WeakEventUtils.fireWeakEvent(this, _tasksListChangedEventListeners, fireListChangedListener, evt);
    }

    /**
     * Fire all tasks complete events
     */
    protected void fireAllTasksCompleted() {
        // Fires only once _tasks is empty, which happens after the last head is removed there, not
        // when each task ends.
        if (_tasks.size() == 0) {
            WeakEventUtils.fireWeakEvent(this, _allTasksCompletedEventListeners, fireSimpleListener);
        }
    }

    FireListener<GenericEvent2<ChangeType, Task<?, ?, ?>>, EventArgs2<ChangeType, Task<?, ?, ?>>> fireListChangedListener = new FireListener<GenericEvent2<ChangeType, Task<?, ?, ?>>, EventArgs2<ChangeType, Task<?, ?, ?>>>() {

        @Override
        public void process(Object sender, GenericEvent2<ChangeType, Task<?, ?, ?>> l, EventArgs2<ChangeType, Task<?, ?, ?>> args) {
            l.performed(sender, args);
        }
    };

    /**
     * Add a listener that will be removed automatically on finalization of
     * target
     *
     * @param evt Listener
     */
    public void addWeakChangeEventListener(GenericEvent2<ChangeType, Task<?, ?, ?>> evt) {
        this._tasksListChangedEventListeners.add(WeakEvent.class, WeakEventUtils.create(evt));
    }

    public void addWeakAllTasksCompletedListener(SimpleEvent evt) {
        this._allTasksCompletedEventListeners.add(WeakEvent.class, WeakEventUtils.create(evt));
    }

    /**
     * Removes the head of the task from the task lists.
     *
     * @param task - The task to be removed
     */
    public void remove(Task<?, ?, ?> task) {
        synchronized (this) {
            // All three lists hold heads, so a linked task passed in still removes its whole chain
            // entry.
            _tasks.remove(task.head());
            _pendingTasks.remove(task.head());
            _runningTasks.remove(task.head());
        }

        fireListChanged(ChangeType.REMOVED, task.head());
        fireAllTasksCompleted();
    }

    public Iterator<Task<?, ?, ?>> iterator() {
        return this._tasks.iterator();
    }

    public ConcurrentLinkedQueue<Task<?, ?, ?>> getTasks() {
        return this._tasks;
    }

    public Task<?, ?, ?> find(Long id) {
        Task<?, ?, ?> res = null;
        for (Task<?, ?, ?> t : _tasks) {
            res = find(t, id);
            if (res != null) {
                break;
            }
        }

        return res;
    }

    private Task<?, ?, ?> find(Task<?, ?, ?> t, Long id) {

        // Walks the linked-task chain depth first; returns the first task whose id equals id, or
        // null at the end of the chain.
        if (!t.getId().equals(id)) {
            Task<?, ?, ?> linkedTask = t.getLinkedTask();
            if (linkedTask != null) {
                t = find(linkedTask, id);
            } else {
                t = null;
            }
        }
        return t;
    }


    /**
     * Places a Task in the first position of the pending tasks. If a task is
     * running, it will pause it and put the new task as the next one to be run.
     *
     * @param task - The task to be put first
     */
    public void putFirst(Task<?, ?, ?> task) {

        if (_pendingTasks.contains(task.head())) {

            // Assumes a task is running whenever one is pending; pausing it raises the
            // linked-paused event, which re-queues it behind this task.
            _runningTasks.peek().pauseProcessing();

            _pendingTasks.remove(task.head());
            _pendingTasks.add(0, task.head());
        }
    }

    /**
     * Executes the next task in the pending tasks array. If there are no more
     * pending tasks on the array, it just returns.
     */
    private void executeNextTask(Task<?, ?, ?> task) {
        executeNextTask(task, false);
    }

    /**
     * Executes the next task in the pending tasks array. If there are no more
     * pending tasks on the array, it just returns.
     */
    private void executeNextTask(Task<?, ?, ?> task, boolean repush) {

        synchronized (this) {

            _runningTasks.remove(task);

            if (repush) {
                // With pending tasks the paused head goes to index 1, behind the one just put
                // first; with none it goes to index 0 and is picked again at once.
                _pendingTasks.add(Math.min(_pendingTasks.size(), 1), task);
            }

            Task<?, ?, ?> nextTask = null;
            if (_pendingTasks.size() > 0) {
                nextTask = _pendingTasks.remove(0);
            }

            if (nextTask != null) {

                _runningTasks.add(nextTask);

                // A task cancelled while pending is registered as running and then skipped by
                // recursing, which frees the slot for the one after it.
                if (!nextTask.isCancelled()) {
                    nextTask.execute();
                } else {
                    executeNextTask(nextTask);
                }
            }

            // A re-queued paused task stays in _tasks; only finished, failed or cancelled heads
            // leave it.
            if (!repush) {
                _tasks.remove(task);

                fireAllTasksCompleted();
            }
        }


        if (!repush) {
            // Fired outside the lock so listeners can call back into the manager without holding
            // it.
            fireListChanged(ChangeType.REMOVED, task);
        }
    }

    /**
     * Cancels all tasks and clears the tasks queue.
     */
    public void cancelAllTask() {

        // Cancelling raises cancel events that edit the lists; the concurrent queue allows that
        // while it is iterated.
        for (Task<?, ?, ?> task : _tasks) {
            task.cancel(true);
        }

        _tasks.clear();
    }
}

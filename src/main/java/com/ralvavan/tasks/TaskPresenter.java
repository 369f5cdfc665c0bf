/*
 * Connects a Task model to an ITaskView, turning the task's start, progress, completion, exception
 * and cancel events into view status and progress updates. The listener fields are created by
 * field initializers before any constructor body runs, so setModel can register them right away.
 * setModel moves the listeners from the old task to the new one. setView gives the view a cancel
 * callback and brings it up to date from the AsyncTask status. The status field is shared between
 * the listeners and setView, and the latest recorded status decides what a newly attached view is
 * shown.
 */
package com.ralvavan.tasks;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

import com.ralvavan.events.EventArgs;
import com.ralvavan.events.GenericEvent;
import com.ralvavan.events.SimpleEvent;
import com.ralvavan.mvc.IPresenter;

/**
 * Task's Presenter class
 *
 * @param <Progress> the progress class for the task.
 * @param <V> the associated view
 */
public class TaskPresenter<Progress, V extends ITaskView<Progress>> implements IPresenter<Task<?, Progress, ?>, V> {
    V _view;
    Task<?, Progress, ?> _task;
    Task<?, ?, ?> _currentTask;

    BaseAdapter _adapter;
    boolean _failed;
    boolean _cancelled;
    boolean _globalProgress;

    ITaskView.TaskStatus status;

    public TaskPresenter() {
        _view = null;
        _task = null;
        _currentTask = null;

        _adapter = null;
        _failed = false;
        _cancelled = false;
        _globalProgress = false;
        status = ITaskView.TaskStatus.PENDING;
    }

    /**
     * _globalProgress must be assigned before setModel, because setModel reads it to choose
     * between the global and the per-task progress listener.
     */
    public <Model extends Task<?, Progress, ?>> TaskPresenter(Model t, V v, boolean globalProgress) {
    	this();
        _globalProgress = globalProgress;
        this.setModel(t);
        this.setView(v);
    }

    public <Model extends Task<?, Progress, ?>> TaskPresenter(Model t, V v) {
        this(t, v, false);
    }

    @Override
    public Task<?, Progress, ?> getModel() {
        return _task;
    }

    @Override
    public V getView() {
        return _view;
    }

    /**
     * Both progress listeners are removed from the old task whatever _globalProgress is, so a
     * change of mode takes effect cleanly on the next setModel.
     */
    @Override
    public void setModel(Task<?, Progress, ?> m) {

        // The listeners are removed from a previous model, so its events no longer reach the view.
        if (_task != null) {
            _task.removeWeakGlobalProgressListener(globalProgressListener);
            _task.removeWeakProgressListener(progressListener);
            _task.removeWeakAllTasksCompleteListener(allTasksCompletedListener);
            _task.removeWeakStartListener(startListener);
            _task.removeWeakExceptionListener(this.exceptionListener);
            _task.removeWeakCancelListener(cancelledListener);
        }
        _task = m;

        if (_task != null) {

            if (_globalProgress) {
                _task.addWeakGlobalProgressListener(globalProgressListener);
            } else {
                _task.addWeakProgressListener(progressListener);
            }

            _task.addWeakAllTasksCompleteListener(allTasksCompletedListener);
            _task.addWeakStartListener(startListener);
            _task.addWeakExceptionListener(this.exceptionListener);
            _task.addWeakCancelListener(cancelledListener);

            if (_view != null) {
                _view.setTaskId(_task.getId());
            }
        }
    }

    @Override
    public void setView(V v) {
        _view = v;

        if (_view != null) {
            // Clicking cancel calls cancel(true) on the current task and then unregisters the
            // callback, so only the first click cancels.
            _view.setCancelListener(new SimpleEvent() {
                @Override
                public void performed(Object sender) {
                    if (_task != null) {
                        _task.cancel(true);
                    }
                    _view.setCancelListener(null);
                }
            });

            if (_task != null) {

                AsyncTask.Status taskStatus = _task.getStatus();

                if (taskStatus == AsyncTask.Status.PENDING) {
                    status = ITaskView.TaskStatus.PENDING; 
                } else if (taskStatus == AsyncTask.Status.RUNNING) {
                    status = ITaskView.TaskStatus.RUNNING;
                } else if (taskStatus == AsyncTask.Status.FINISHED
                        && (status == ITaskView.TaskStatus.PENDING || status == ITaskView.TaskStatus.RUNNING)) {
                    // A finished AsyncTask is reported as COMPLETED unless a failed, cancelled or
                    // all-completed status was already recorded.
                    status = ITaskView.TaskStatus.COMPLETED;
                }

                _view.setStatus(status);

                Long id = _task.getId();
                _view.setTaskId(id);

            }
        }
    }

    @Override
    public void setAdapter(BaseAdapter adapter) {
        _adapter = adapter;
    }

    GenericEvent<GlobalProgress> globalProgressListener = new GenericEvent<GlobalProgress>() {
        @Override
        public void performed(Object sender, EventArgs<GlobalProgress> args) {
            if (_view != null) {
                _view.setProgress(args.getValue1());
            }
        }
    };

    SimpleEvent startListener = new SimpleEvent() {

        @Override
        public void performed(Object sender) {
            status = ITaskView.TaskStatus.RUNNING;
            if (_view != null) {
                _view.setStatus(status);
            }
        }
    };

    GenericEvent<Progress> progressListener = new GenericEvent<Progress>() {

        @Override
        public void performed(Object sender, EventArgs<Progress> progress) {

            // New progress clears both flags, and the adapter is told to redraw so list rows show
            // the new value.
            _failed = false;
            _cancelled = false;

            if (_view != null) {

                _view.setProgress(progress.getValue1());

                if (_adapter != null) {
                    _adapter.notifyDataSetChanged();
                }
            }
        }

    };

    SimpleEvent allTasksCompletedListener = new SimpleEvent() {
        @Override
        public void performed(Object sender) {

            // In per-task mode, only the task that is the tail of its chain reports ALLCOMPLETED.
            // _task.tail() is evaluated only when a view is attached and global mode is off. Only
            // RUNNING moves to ALLCOMPLETED, so a FAILED or CANCELLED status is never overwritten
            // here.
            if (_view != null && (_globalProgress || (_task == _task.tail()))) {

                if (status == ITaskView.TaskStatus.RUNNING) {
                    status = ITaskView.TaskStatus.ALLCOMPLETED;
                    _view.setStatus(status);
                }
            }
        }
    };

    GenericEvent<Exception> exceptionListener = new GenericEvent<Exception>() {

        @Override
        public void performed(Object sender, EventArgs<Exception> exceptionArg) {
            // The view receives the exception's message before the FAILED status, so the message
            // is already set when the status change is handled.
            status = ITaskView.TaskStatus.FAILED;
            if (_view != null) {
                _view.setErrorMessage(exceptionArg.getValue1().getMessage());
                _view.setStatus(status);
            }
        }
    };

    SimpleEvent cancelledListener = new SimpleEvent() {

        @Override
        public void performed(Object sender) {

            status = ITaskView.TaskStatus.CANCELLED;
            if (_view != null) {
                _view.setStatus(status);
                if (_adapter != null) {
                    _adapter.notifyDataSetChanged();

                }
            }
        }
    };
}

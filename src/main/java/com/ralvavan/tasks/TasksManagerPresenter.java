/*
 * Turns the events of a TasksManager into updates for an ITasksManagerView and per-task status
 * views. Once setModel registers the change listener, each ADDED task gets the presenter's
 * progress, cancel, exception and completion listeners and raises the task count. Progress events
 * become a 0-100 value passed to the view with completed and total counts. Completion,
 * cancellation and failure build status views through the factory when notifications are enabled.
 * Both the factory and removeNotif need the context set by the three-argument constructor; the
 * empty constructor leaves it null.
 */
package com.ralvavan.tasks;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.BaseAdapter;

import com.ralvavan.events.EventArgs;
import com.ralvavan.events.EventArgs2;
import com.ralvavan.events.GenericEvent;
import com.ralvavan.events.GenericEvent2;
import com.ralvavan.events.SimpleEvent;
import com.ralvavan.mvc.IPresenter;

/**
 * The update view class aims to MVC update

 */
public class TasksManagerPresenter implements IPresenter<TasksManager, ITasksManagerView> {

    int _nbTasksRunning = 0;

    int _progressing = 0;

    private TasksManager _taskManager;

    private ITasksManagerView _view = null;

    /**
     * Raised on each ADDED change, lowered on cancel or exception, and reset to zero after a
     * completion that leaves the manager's queue empty; progress reaches the view only while it is
     * above zero.
     */
    private int _nbTasks = 0;

    private int _nbTasksCompleted = 0;

    private boolean _showOnlyRunningTask = true;

    private boolean _notifEnabled = true;

    /**
     * Default status views are TaskNotifView instances; setTaskViewFactory replaces this only with
     * a non-null factory.
     */
    private TaskViewFactory _taskViewFactory = new TaskViewFactory() {

        @Override
        public ITaskStatus create(Context context, Task<?, ?, ?> t) {
            return new TaskNotifView(context, t);
        }
    };

    GenericEvent<GlobalProgress> progressListener = new GenericEvent<GlobalProgress>() {

        @Override
        public void performed(Object sender, EventArgs<GlobalProgress> args) {

            Task<?, ?, ?> task = (Task<?, ?, ?>) sender;
            GlobalProgress globalProgress = args.getValue1();
            Task<?, ?, ?> head = task.head();

            // Here is where the notification has been updated
            if (globalProgress.getProgress() instanceof SimpleProgress) {

                SimpleProgress simple = (SimpleProgress) globalProgress.getProgress();

                // Scales the current sub-progress into its share of the overall bar and adds the
                // shares already done, plus 0.5 before truncation to round. Example: progress 50,
                // weight 1, size 2 and global progress 1 give 25 + 1 * 50 + 0.5 = 75.5, cast to
                // 75.
                final int globalPogress = (int) ((simple.getProgress() * task.getProgressWeight()) / globalProgress.size() + globalProgress.getGlobalProgress() * (100 / globalProgress.size()) + 0.5d);

                if (_view != null && _nbTasks > 0) {
                    _view.setProgress(head, globalPogress, _nbTasksCompleted, _nbTasks, globalProgress);
                }
            }
        }
    };

    SimpleEvent allTasksCompletedListener = new SimpleEvent() {

        @Override
        public void performed(Object sender) {

            if (sender != null) {

                Task<?, ?, ?> t = (Task<?, ?, ?>) sender;
                // The completed count keeps rising across a batch; once the manager holds no
                // tasks, both counters go back to zero so the next batch counts from scratch.
                int nbTasksLeft = _taskManager.getTasks().size();

                _nbTasksCompleted++;

                if (nbTasksLeft == 0) {
                    _nbTasks = 0;
                    _nbTasksCompleted = 0;
                }

                if (_taskViewFactory != null && _notifEnabled) {

                    // Uses the head task, so a completion raised by a linked task is reported
                    // against the chain's first task.
                    ITaskStatus v = _taskViewFactory.create(_context, t.head());

                    if (v != null)
                        v.setStatus(ITaskView.TaskStatus.COMPLETED);
                }
            }
        }
    };

    SimpleEvent cancelListener = new SimpleEvent() {

        @Override
        public void performed(Object sender) {

            Task<?, ?, ?> t = (Task<?, ?, ?>) sender;
            // Lowering the total keeps the pending count shown by the view from including
            // cancelled tasks.
            _nbTasks--;
            if (_taskViewFactory != null && _notifEnabled) {
                ITaskStatus view = _taskViewFactory.create(_context, t);
                if (view != null)
                    view.setStatus(ITaskView.TaskStatus.CANCELLED);
            }
        }
    };

    GenericEvent<Exception> exceptionListener = new GenericEvent<Exception>() {

        @Override
        public void performed(Object sender, EventArgs<Exception> args) {
            Task<?, ?, ?> t = (Task<?, ?, ?>) sender;
            _nbTasks--;
            // The count drops even without a view, but the error text and the FAILED status view
            // are produced only when a view is set.
            if (_view != null) {
                _view.setErrorMessage(args.getValue1().getMessage());

                if (_taskViewFactory != null && _notifEnabled) {

                    ITaskStatus v = _taskViewFactory.create(_context, t);
                    if (v != null) {
                        v.setStatus(ITaskView.TaskStatus.FAILED);
                        v.setErrorMessage(args.getValue1().getMessage());
                    }
                }
            }
        }
    };
    private Context _context;

    public TasksManagerPresenter() {

    }

    public TasksManagerPresenter(Context context, TasksManager t, ITasksManagerView v) {
        setModel(t);
        setView(v);
        this._context = context.getApplicationContext();
    }

    @Override
    public void setAdapter(BaseAdapter adapter) {

    }

    public void setTaskViewFactory(TaskViewFactory factory) {
        if (factory != null) {
            _taskViewFactory = factory;
        }
    }

    @Override
    public TasksManager getModel() {
        return _taskManager;
    }

    @Override
    public ITasksManagerView getView() {
        return _view;
    }

    @Override
    public void setModel(TasksManager m) {
        _taskManager = m;
        // Without this registration no task would get the per-task listeners, so the model must be
        // set before tasks are posted.
        m.addWeakChangeEventListener(changeEventListener);
    }

    @Override
    public void setView(ITasksManagerView v) {
        _view = v;
    }

    GenericEvent2<ChangeType, Task<?, ?, ?>> changeEventListener = new GenericEvent2<ChangeType, Task<?, ?, ?>>() {
        @Override
        public void performed(Object sender, EventArgs2<ChangeType, Task<?, ?, ?>> args) {

            Task<?, ?, ?> t = args.getValue2();
            // REMOVED changes are ignored; counts only shrink through the cancel, exception and
            // completion listeners.
            if (args.getValue1() == ChangeType.ADDED) {
                t.addWeakGlobalProgressListener(progressListener);
                t.addWeakCancelListener(cancelListener);
                t.addWeakExceptionListener(exceptionListener);
                t.addWeakAllTasksCompleteListener(allTasksCompletedListener);

                _nbTasks++;

            }
        }


    };

    public void enableNotif() {
        _notifEnabled = true;
    }

    public void disableNotif() {
        _notifEnabled = false;
    }

    public void removeNotif(String notifTag) {
        NotificationManager notificationManager = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears only a notification posted under this tag with id 0.
        notificationManager.cancel(notifTag, 0);
    }
}

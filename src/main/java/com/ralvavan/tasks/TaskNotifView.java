/*
 * Turns a task's final state into Android notifications, using the TaskInfo stored in the task's
 * tag map under TaskInfo's class name. setStatus posts a stacked success notification for
 * COMPLETED or a cancel notification for CANCELLED, and setErrorMessage posts an exception
 * notification. Each kind is posted only when both its title and its text are non-empty. All kinds
 * go through NotificationStackWrapper.postStackedNotification with a different numeric id per
 * kind, and the success id is also used to count the success notifications already shown.
 */
package com.ralvavan.tasks;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.ralvavan.framework.R;
import com.ralvavan.utils.notifications.NotificationStackWrapper;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Task's Notification view class
 *
 */
public class TaskNotifView implements ITaskStatus {

    private Context _context;
    private int _id = 11721614;
    private Task<?, ?, ?> _task;
    private TaskInfo _taskInfo;

    /**
     * The task's tag is expected to be a HashMap. If the tag or the stored entry has another type,
     * the cast throws ClassCastException, which is caught and printed. A missing entry or a failed
     * cast leaves _taskInfo null, and the default TaskInfo created below then has empty texts, so
     * no notification is ever posted.
     */
    public TaskNotifView(Context context, Task<?, ?, ?> task) {
        this._task = task;
        this._context = context;

        try {
            HashMap<String, Object> tags = (HashMap<String, Object>) _task.getTag();
            if (tags != null && tags.containsKey(TaskInfo.class.getName())) {
                _taskInfo = (TaskInfo) tags.get(TaskInfo.class.getName());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // if we do not have any taskInfo setup, create a new empty one
        if (_taskInfo == null) {
            _taskInfo = new TaskInfo();
        }
    }

    @Override
    public void setStatus(ITaskView.TaskStatus status) {
        int stackedIconResource = _taskInfo.getIconResource();
        int smallIconResource = _taskInfo.getSmallIconResource();
        int color = _taskInfo.getColor();
         if(smallIconResource == -1) {
             smallIconResource = stackedIconResource;
         }
        // Both the success title and the success text must be non-empty; with either one missing,
        // a COMPLETED status produces no notification.
        if (status == ITaskView.TaskStatus.COMPLETED &&
                (!TextUtils.isEmpty(_taskInfo.getTextForSuccess()) && (!TextUtils.isEmpty(_taskInfo.getTitleForSuccess())))) {

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(_context);

            if(smallIconResource != -1) {
                mBuilder.setSmallIcon(smallIconResource);
            }

            if (_taskInfo.getIconBitmap() != null) {
                mBuilder.setLargeIcon(_taskInfo.getIconBitmap());
            }

            mBuilder.setAutoCancel(true);
            mBuilder.setContentTitle(_taskInfo.getTitleForSuccess());
            mBuilder.setContentText(_taskInfo.getTextForSuccess());
            mBuilder.setTicker(_taskInfo.getTextForSuccess());

            Intent clickIntent = _taskInfo.getIntentCompleted();

            // The stacked line starts with the current short time in the default locale, followed
            // by the separator. With the default separator this gives something like "9:05 PM - "
            // before the stacked text.
            String stackedTitle = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault()).format(new Date()) + _taskInfo.getStackedSeparator();
            String stackedContent = _taskInfo.getStackedTextSuccess();
            String stackedSummary = _taskInfo.getStackedSummarySuccess();
            // One is added for the notification being posted now. With two success notifications
            // already shown the count is 3, so the plural string is used with "-number-" replaced
            // by "3", and the content title is swapped for it. With none shown the count is 1, the
            // singular string is used, and the success title stays.
            int stackedNotificationsNumber = NotificationStackWrapper.loadDisplayedNotifications(_context, 11721613).size() + 1;
            String stackedBigTitle;
            if (stackedNotificationsNumber > 1) {
                stackedBigTitle = _context.getString(R.string.downloads_complete).replace("-number-", "" + stackedNotificationsNumber);
            } else {
                stackedBigTitle = _context.getString(R.string.download_complete).replace("-number-", "" + stackedNotificationsNumber);
            }

            if (stackedNotificationsNumber > 1) {

                mBuilder.setContentTitle(stackedBigTitle);
            }

            NotificationStackWrapper.postStackedNotification(_context, 11721613, mBuilder, stackedIconResource, smallIconResource, color,
                    stackedBigTitle,
                    stackedTitle,
                    stackedContent,
                    stackedSummary,
                    clickIntent, null);
        } else if (status == ITaskView.TaskStatus.CANCELLED &&
                (!TextUtils.isEmpty(_taskInfo.getTextForCancel()) && (!TextUtils.isEmpty(_taskInfo.getTitleForCancel())))) {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(_context);
            mBuilder.setSmallIcon(smallIconResource);
            mBuilder.setLargeIcon(_taskInfo.getIconBitmap());
            mBuilder.setAutoCancel(true);

            mBuilder.setContentTitle(_taskInfo.getTitleForCancel());
            mBuilder.setContentText(_taskInfo.getTextForCancel());
            mBuilder.setTicker(_taskInfo.getTextForCancel());

            Intent clickIntent = _taskInfo.getIntentCancelled();

            String stackedTitle = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault()).format(new Date()) + _taskInfo.getStackedSeparator();
            String stackedContent = _taskInfo.getStackedTextSuccess();
            String stackedSummary = _taskInfo.getStackedSummarySuccess();


            // The cancel notification is posted under its own id with an empty big title, so it is
            // neither counted nor grouped with success notifications.
            NotificationStackWrapper.postStackedNotification(_context, 11721615, mBuilder, stackedIconResource, smallIconResource, color, "",
                    stackedTitle,
                    stackedContent,
                    stackedSummary,
                    clickIntent, null);
        } else if (status == ITaskView.TaskStatus.FAILED &&
                (!TextUtils.isEmpty(_taskInfo.getTextForException()) && (!TextUtils.isEmpty(_taskInfo.getTitleForException())))) {

        }
    }

    @Override
    public void setErrorMessage(String msg) {
        // Only the exception title and text are checked; the msg argument is not used in building
        // the notification.
        int stackedIconResource = _taskInfo.getIconResource();
        int smallIconResource = _taskInfo.getSmallIconResource();
        int color = _taskInfo.getColor();
        if ((!TextUtils.isEmpty(_taskInfo.getTitleForException())) && (!TextUtils.isEmpty(_taskInfo.getTextForException()))) {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(_context);
            // The builder's small icon falls back to the bundled ic_cancel drawable instead of the
            // stacked icon. The wrapper below still receives the raw small-icon value, including
            // -1.
            if (_taskInfo.getSmallIconResource() != -1) {
                mBuilder.setSmallIcon(_taskInfo.getSmallIconResource());
            } else {
                mBuilder.setSmallIcon(R.drawable.ic_cancel_white_36dp);
            }

            if (_taskInfo.getIconBitmap() != null) {
                mBuilder.setLargeIcon(_taskInfo.getIconBitmap());
            }
            mBuilder.setAutoCancel(true);

            mBuilder.setContentTitle(_taskInfo.getTitleForException());
            mBuilder.setContentText(_taskInfo.getTextForException());
            mBuilder.setTicker(_taskInfo.getTextForException());

            Intent clickIntent = _taskInfo.getIntentException();

            String stackedTitle = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault()).format(new Date()) + _taskInfo.getStackedSeparator();
            String stackedContent = _taskInfo.getStackedTextSuccess();
            String stackedSummary = _taskInfo.getStackedSummarySuccess();

            NotificationStackWrapper.postStackedNotification(_context, 11721616, mBuilder, stackedIconResource, smallIconResource, color, "",
                    stackedTitle,
                    stackedContent,
                    stackedSummary,
                    clickIntent, null);
        }
    }
}

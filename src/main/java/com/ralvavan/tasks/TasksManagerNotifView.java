package com.ralvavan.tasks;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.ralvavan.framework.R;
import com.ralvavan.utils.Debug;

import java.util.HashMap;

/**
 * This implementation aims to create and handle a notification within the TasksManager to display the progress of a Download
 */
public class TasksManagerNotifView implements ITasksManagerView {

    private Context _context;
    private int _iconResource;
    private NotificationCompat.Builder _notificationUpdateBuilder;
    private Notification _notification;
    private PendingIntent _contentIntent = null;
    private long _lastTimeNotifUpdated;

    /**
     * Creates a Notification Manager View
     *
     * @param context      The Context
     * @param iconResource The Notification Small icon
     * @param tickerTitle  The Title of the ticker for the notification
     * @param notifTitle   The Title of the notification
     * @param intent       The intent to setup the PendingIntent for the Notification Content Intent
     */
    public TasksManagerNotifView(Context context, int iconResource, String tickerTitle, String notifTitle, Intent intent) {
        _context = context.getApplicationContext();
        _iconResource = iconResource;

        // generate PendingIntent for the notification
        if (intent != null) {
            // The notification id doubles as the PendingIntent request code, so every manager view
            // shares one PendingIntent slot.
            _contentIntent = PendingIntent.getActivity(context, getId(), intent, 0);
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(_context);
        // basic configuration
        notificationBuilder.setContentIntent(_contentIntent);
        notificationBuilder.setSmallIcon(_iconResource);
        notificationBuilder.setTicker(tickerTitle);
        notificationBuilder.setContentTitle(notifTitle);
        notificationBuilder.setContentText("");

        // begin configuration 0 progress
        notificationBuilder.setProgress(100, 0, false);
        notificationBuilder.setOngoing(true);
        notificationBuilder.setOnlyAlertOnce(true);

        // generate notification
        _notification = notificationBuilder.build();
        // These flags are set after build so the notification cannot be swiped away and keeps
        // alerting only once while downloads run.
        _notification.flags = Notification.FLAG_FOREGROUND_SERVICE | Notification.FLAG_NO_CLEAR | Notification.FLAG_ONLY_ALERT_ONCE;
        // Starting the clock now means the first progress update inside 500 ms is dropped.
        _lastTimeNotifUpdated = SystemClock.uptimeMillis();
    }

    @Override
    public void setPresenter(Object presenter) {
    }

    @Override
    public Notification getNotification() {
        return _notification;
    }

    @Override
    /**
     * Unused here, the error message should be handled within the ViewTaskNotification
     */
    public void setErrorMessage(String errorMessage) {
    }

    @Override
    /**
     * Updates the Notification in according to a Task
     */
    public void setProgress(Task<?, ?, ?> t, int progress, int nbTaskCompleted, int nbTasks, GlobalProgress taskProgress) {
        long currentTime = SystemClock.uptimeMillis();
        // Throttles notification updates to at most one per 500 ms; updates in between are
        // dropped, including a final 100% within the window.
        if (currentTime - _lastTimeNotifUpdated > 500) {
            _lastTimeNotifUpdated = currentTime;

            updateNotification(t, progress, nbTaskCompleted, nbTasks, taskProgress);
            if (Debug.LOGENABLED) {
                Log.i("TaskNotification", "Update notification at " + currentTime);
            }
        }
    }

    /**
     * The changes are done here
     */
    private void updateNotification(Task<?, ?, ?> t, int progress, int nbTaskCompleted, int nbTasks, GlobalProgress taskProgress) {

        String taskTitle = "";
        String taskTxt = "";
        String taskEllipseTxt = "";

        Bitmap iconBitmap = null;
        int iconResource = _iconResource;
        int col = -1;
        //get back TaskInfo to customize each progression
        Intent intent = null;
        if (t != null) {
            try {
                //The tag is expected to be a HashMap holding the TaskInfo of the current notification
                HashMap<String, Object> tags = (HashMap<String, Object>) t.getTag();
                if (tags == null) {
                    // A linked task may carry no tag, so the head's tag is tried next.
                    tags = (HashMap<String, Object>) t.head().getTag();
                }

                if (tags != null && tags.containsKey(TaskInfo.class.getName())) {
                    TaskInfo taskInfo = (TaskInfo) tags.get(TaskInfo.class.getName());

                    if (taskInfo != null) {
                        taskTitle = taskInfo.getTitleForTask();
                        taskTxt = taskInfo.getTextForTask();
                        taskEllipseTxt = taskInfo.getTextForEllipse();

                        iconBitmap = taskInfo.getIconBitmap();

                        iconResource = taskInfo.getIconResource();
                        // A small icon of -1 means unset; the TaskInfo's main icon is then used.
                        int s = taskInfo.getSmallIconResource();
                        if (s == -1)
                            s = iconResource;
                        iconResource = s;

                        col = taskInfo.getColor();

                        intent = taskInfo.getIntentProgressing();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // Tasks still waiting, not counting the current one: with 5 tasks and 2 completed, 2 are
        // shown as pending.
        int nbrTaskAdded = nbTasks - nbTaskCompleted - 1;

        String contentText = taskTitle + " " + taskTxt + taskEllipseTxt;

        // begin configuration progress
        if (_notificationUpdateBuilder == null) {
            _notificationUpdateBuilder = new NotificationCompat.Builder(_context);
            _notificationUpdateBuilder.setOngoing(true);
            _notificationUpdateBuilder.setOnlyAlertOnce(true);
        }

        // update notification content intent with Application intent in progress
        _notificationUpdateBuilder.setContentIntent(_contentIntent);
        _notificationUpdateBuilder.setLargeIcon(iconBitmap);
        _notificationUpdateBuilder.setSmallIcon(iconResource);
        _notificationUpdateBuilder.setContentTitle(contentText);
        _notificationUpdateBuilder.setProgress(100, progress, false);

        if (col != -1) {
            _notificationUpdateBuilder.setColor(col);
        }

        // Zero or fewer waiting tasks clears the text; one picks the singular string, more the
        // plural.
        if (nbrTaskAdded > 0) {
            _notificationUpdateBuilder.setContentText(nbrTaskAdded + " " + 
                    _context.getString((nbrTaskAdded > 1) ? R.string.task_notif_pending_downloads : R.string.task_notif_pending_download));
        } else {
            _notificationUpdateBuilder.setContentText("");
        }

        //create new intent to go directly into preview
        if (intent != null) {
            // The intent hash code is the request code, so different intents get separate
            // PendingIntents and override the default content intent.
            _notificationUpdateBuilder.setContentIntent(PendingIntent.getActivity(_context, intent.hashCode(), intent, 0));
        }

        // generate notification
        _notification = _notificationUpdateBuilder.build();
        _notification.flags = Notification.FLAG_FOREGROUND_SERVICE | Notification.FLAG_NO_CLEAR | Notification.FLAG_ONLY_ALERT_ONCE;

        // update notification
        final NotificationManager notificationManager = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reuses the fixed id, so every update replaces the same notification.
        notificationManager.notify(getId(), _notification);
    }

    /**
     * Id shared by all the notifications of the tasks manager
     *
     * @return the basic id
     */
    @Override
    public int getId() {
        return R.id.aqf_id_tasks_manager_notification;
    }
}

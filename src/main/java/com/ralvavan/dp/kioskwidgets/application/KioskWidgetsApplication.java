package com.ralvavan.dp.kioskwidgets.application;

import com.ralvavan.tasks.TasksManagerNotifView;
import com.ralvavan.utils.greendroid.GDApplication;
import com.ralvavan.utils.zave.ZaveDownloadManager;

/**
 * Application class for kiosk widgets apps. This class needs to be extended by any application using KioskWidgets
 * 
 */
public abstract class KioskWidgetsApplication extends GDApplication
{
    /**
     * Returns TasksManagerNotifView that will be used by ZaveDownloadManager's TasksManager for downloading.
     */
    protected abstract TasksManagerNotifView initializedTasksManagerNotifView();

    @Override
    public void onCreate()
    {
        // super.onCreate() runs first so the GDApplication setup is done before the download
        // manager is touched.
        super.onCreate();

        //Initialize custom ZaveDownloadManager's TasksManagerNotifView if any
        TasksManagerNotifView tasksManagerNotifView = initializedTasksManagerNotifView();
        // A null return is allowed and leaves ZaveDownloadManager with its own notification view.
        if (tasksManagerNotifView != null)
        {
            ZaveDownloadManager.getInstance(this).setTasksManagerNotifView(tasksManagerNotifView);
        }
    }

    @Override
    public void onTerminate()
    {
        super.onTerminate();
    }
}

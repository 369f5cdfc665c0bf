package com.ralvavan.dp.connection.listener.notification;

import com.ralvavan.dp.connection.error.ConnectionError;

/** The listener interface for receiving update Notification events. */
public interface OnNotificationUpdateListener {

    /**
     * Invoked when a update Notification is done.
     * @param error The connection error or null if success.
     */
    void onNotificationUpdate(ConnectionError error);
}

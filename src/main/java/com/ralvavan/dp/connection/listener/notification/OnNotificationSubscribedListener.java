package com.ralvavan.dp.connection.listener.notification;

import com.ralvavan.dp.connection.error.ConnectionError;

/** The listener interface for receiving subscribe Notification events. */
public interface OnNotificationSubscribedListener {

    /**
     * Invoked when a subscribe Notification is done.
     * @param error The connection error or null if success.
     */
    void onNotificationSubscribed(ConnectionError error);
}

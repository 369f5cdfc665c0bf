package com.ralvavan.dp.connection.listener.notification;

import com.ralvavan.dp.connection.error.ConnectionError;

/** The listener interface for receiving unsubscribed Notification events. */
public interface OnNotificationUnsubscribedListener {

    /**
     * Invoked when a unsubscribed Notification is done.
     * @param error The connection error or null if success.
     */
    void onNotificationUnsubscribed(ConnectionError error);
}

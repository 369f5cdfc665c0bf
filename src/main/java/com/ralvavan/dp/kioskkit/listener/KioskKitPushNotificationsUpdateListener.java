/*
 * Success and failure callbacks for a push notifications update, with only failure carrying an
 * error.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;

public interface KioskKitPushNotificationsUpdateListener
{
    void onPushNotificationsUpdateCompleted();
    void onPushNotificationsUpdateFailed(ConnectionError error);
}

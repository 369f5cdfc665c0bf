/*
 * Success and failure callbacks for push notification unsubscription, where only the failure
 * callback carries an error.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;

public interface KioskKitPushNotificationsUnsubscriptionListener
{
    void onPushNotificationsUnsubscriptionCompleted();
    void onPushNotificationsUnsubscriptionFailed(ConnectionError error);
}

/*
 * Success and failure callbacks for push notification subscription, where only failure carries an
 * error.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;

public interface KioskKitPushNotificationsSubscriptionListener
{
    void onPushNotificationsSubscriptionCompleted();
    void onPushNotificationsSubscriptionFailed(ConnectionError error);
}

/*
 * Single no-argument notification that a push notifications request finished.
 */
package com.ralvavan.dp.kioskkit.listener;

public interface KioskKitPushNotificationsRequestProgressingListener
{
    void onPushNotificationsRequestProgressingCompleted();
}

package com.ralvavan.afdptemplatemodule.controller;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.kioskkit.listener.subscription.PurchaseCallbackType;
import com.ralvavan.dp.kioskwidgets.push.PushController;

/**
 * Interface to control and manage the home kiosk screen.
 */
public interface HomeKioskControllerInterface {
    /**
     * Subscribe to a subscription.
     *
     * @param subscriptionSku sku of the subscription
     * @param fromView view the subscription is started from
     * @param listener listener notified of the subscription result
     */
    void subscribe(String subscriptionSku, String fromView, SubscriptionListener listener);

    /**
     * Activate or deactivate textual push notifications
     * @param isActivated true to subscribe, false to unsubscribe
     */
    void activateTextualPush(boolean isActivated);

    /**
     * Subscribe to notification for all titles
     * @param listener listener notified of the subscription result, may be null
     */
    void subscribeToAllTitlesNotification(@Nullable PushController.PushControllerTitleListener listener);

    /**
     * Check if push is set
     * @return true if the push preference is stored
     */
    boolean isPushSet();

    /**
     * Check if analytics activation is set
     * @return true if the analytics option is initialized
     */
    boolean isAnalyticsOptionInitialized();

    /**
     * Check if saml login is enabled or not.
     * @return true or false.
     */
    boolean isSamlLoginEnable();

    /**
     * SubscriptionListener interface to subscribe with the controller
     */
    interface SubscriptionListener {
        /**
         * Subscription succeeded callback
         */
        void subscriptionSucceeded();

        /**
         * Subscription failed callback
         * @param failureType type of the purchase failure
         */
        void subscriptionFailed(@NonNull PurchaseCallbackType failureType);
    }
}

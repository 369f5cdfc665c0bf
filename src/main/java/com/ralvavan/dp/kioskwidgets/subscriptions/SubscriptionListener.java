package com.ralvavan.dp.kioskwidgets.subscriptions;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Product;

import java.util.List;

/**
 * This interface listen for list of subscription updates.
 *
 */
public interface SubscriptionListener
{
    /**
     * Called when subscriptions list has been updated.
     *
     * @param allSubscriptions the all subscriptions
     */
    public void onSubscriptionsUpdated(final List<Product> allSubscriptions);

    /**
     * User subscriptions updated.
     */
    public void onUserSubscriptionsUpdated(List<Product> userSubscriptions);

    /**
     * On subscription success.
     */
    @Deprecated
    public void onSubscriptionSuccess();

    /**
     * Called when a subscription have succedded
     * @param requestID - the request id
     * @param subscriptionID - subscription id
     */
    public void onSubscriptionSuccess(String requestID, String subscriptionID);

    /**
     * On subscriptions canceled.
     */
    public void onSubscriptionsCanceled(String operationID);

    /**
     * On subscription failed. Display errors to user
     */
    @Deprecated
    public void onSubscriptionFailed(ConnectionError connectionError);

    /**
     *  On subscription failed. Display errors to user
     *
     */
    public void onSubscriptionFailed(String requestID, ConnectionError connectionError);

    /** 
     * Called when the user suscribe failed registration.
     */
    public void onSubscriptionFailedRegister(String requestID, ConnectionError error);

    /**
     * Called when the subscription was already bought and no error had been shown yet.
     */
    public void onSubscriptionAlreadyBought(String requestID);

    /**
     * Deprecated argument-free variant of the update callback.
     */
    @Deprecated
    public void onSubscriptionsUpdated();

    /**
     * Sets the subscription action event listener.
     *
     * @param actionEventListener the action event listener
     */
    @Deprecated
    public void setOnSubscriptionActionEventListener(SubscriptionActionEventListener actionEventListener);
}

package com.ralvavan.dp.connection.listener.title;

import com.ralvavan.dp.connection.error.ConnectionError;

/** The listener interface for receiving Subscription added events. */
public interface OnSubscriptionAddedListener {

    /**
     * Invoked when a subscription is done.
     *
     * @param itemId         titleId
     * @param subscriptionId the subscription id. May be null
     * @param error          the connection error. May be null
     * @param isTitle        if the id is a title or a product id
     */
    void onSubscriptionAdded(String itemId, String subscriptionId, ConnectionError error, String isTitle);
}

package com.ralvavan.storekit.controller.listener.subscription;

import com.ralvavan.dp.kioskkit.model.Title;

import java.util.List;

/**
 * Returns the titles found together with the skus of their subscriptions.
 */
public interface TitlesSubscriptionListener extends SubscriptionErrorListener {

    /**
     * Callback method.
     *
     * @param titles titles
     * @param skus   skus of the subscriptions
     */
    void callback(List<Title> titles, List<String> skus);
}

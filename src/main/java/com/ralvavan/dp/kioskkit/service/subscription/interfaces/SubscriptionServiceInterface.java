/*
 * Declares asynchronous lookups of subscription products by title, by the user's subscriptions or
 * by SKU. Every lookup returns nothing and hands its result, a product list or a single product,
 * to a Callback. A separate call drops cached results.
 */
package com.ralvavan.dp.kioskkit.service.subscription.interfaces;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.kioskkit.model.Product;

import java.util.List;

public interface SubscriptionServiceInterface {

    /**
     * This is the only lookup with a fromCacheOnly flag, so it is the only one where a caller can
     * ask to stay off the network.
     */
    void retrieveSubscriptionsByTitleID(String titleId, boolean fromCacheOnly, int requestedInfo, Callback<List<Product>> callback);

    void retrieveUserSubscriptionsByTitleID(String titleId, int requestedInfo, Callback<List<Product>> callback);

    void retrieveAllUserSubscriptions(int requestedInfo, Callback<List<Product>> callback);

    void retrieveSubscriptionsBySku(List<String> skus, int requestedInfo, Callback<List<Product>> callback);

    void retrieveSubscriptionBySku(String sku, int requestedInfo, Callback<Product> callback);

    void invalidateCaches();
}

package com.ralvavan.storekit.controller.listener.subscription;

import com.ralvavan.dp.kioskkit.model.Product;

import java.util.List;

/**
 * Returns the products or subscriptions found for a sku.
 */
public interface SubscriptionsListener extends SubscriptionErrorListener {

    /**
     * Callback method.
     *
     * @param skuId   id of sku
     * @param product Subscription/product list
     */
    void callback(String skuId, List<Product> product);
}

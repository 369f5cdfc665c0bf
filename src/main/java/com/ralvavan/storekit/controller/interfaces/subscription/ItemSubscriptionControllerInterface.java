package com.ralvavan.storekit.controller.interfaces.subscription;

import com.ralvavan.dp.kioskkit.listener.product.SubscriptionListener;
import com.ralvavan.dp.kioskkit.model.Product;

/**
 * Starts a purchase of a single subscription sku for a product.
 */
public interface ItemSubscriptionControllerInterface {

    /**
     * Subscribes to sku passed with product
     *
     * @param product  object
     * @param sku      to subscribe to
     * @param titleId  of the title (if subscription is for a product)
     * @param listener the listener that returns subscription results
     */
    void subscribe(Product product, String sku, String titleId, SubscriptionListener listener);

}

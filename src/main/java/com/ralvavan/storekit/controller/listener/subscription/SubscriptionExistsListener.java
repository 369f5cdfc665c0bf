package com.ralvavan.storekit.controller.listener.subscription;

/**
 * Receives the result of an existence check for one sku; failures arrive through error.
 */
public interface SubscriptionExistsListener extends SubscriptionErrorListener {

    /**
     * Called after that the existence of an subscription for a given sku has
     * been verified.
     *
     * @param sku    the verified sku
     * @param exists whether the subscription exists or not for the given sku.
     */
    void callback(String sku, boolean exists);
}

package com.ralvavan.storekit.controller.listener.subscription;

import java.util.List;

/**
 * Receives the result of a subscription check; failures arrive through error instead.
 */
public interface CheckSubscriptionListener extends SubscriptionErrorListener {

    /**
     * Callback method.
     *
     * @param listSkuVerified the list of verified skus
     * @param isValid         whether the sku has been verified or not
     */
    void callback(List<String> listSkuVerified, boolean isValid);
}

package com.ralvavan.storekit.controller.interfaces.subscription;

import com.ralvavan.dp.kioskkit.listener.subscription.PurchaseCallbackType;
import com.ralvavan.dp.kioskkit.model.Product;

/**
 * SubscriptionObserver
 * <p/>
 * Callback that allows you to implement your own UI (e.g. display loaders, etc.)
 * during a subscription purchase.
 */
public interface SubscriptionObserver {

    /**
     * Called at each purchase step so the caller can update its own UI for that sku and product.
     */
    void update(String sku, Product product, PurchaseCallbackType purchaseCallbackType);
}

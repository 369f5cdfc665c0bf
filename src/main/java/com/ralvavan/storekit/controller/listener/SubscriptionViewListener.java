package com.ralvavan.storekit.controller.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Title;

import java.util.List;

/**
 * Listener that is notified on different purchase related results.
 */
public interface SubscriptionViewListener {

    /**
     * Gives the title and its products for a sku; the error is set when loading failed.
     */
    public void titleSubscriptionsOnGot(String skuId, Title title, List<Product> listProduct, ConnectionError error);

    public void isAlreadySubscribedToTitle(String skuId, Product product, boolean isValid);

    /**
     * purchasesSkus lists the skus bought during the purchase that completed.
     */
    public void onPurchaseCompleted(String sku, String titleId, List<String> purchasesSkus);

    /**
     * Reports that the purchase of this sku for the given title did not complete.
     */
    public void onPurchaseFailed(String sku, String titleId, ConnectionError error);

    /**
     * display view for titles excluded for deeplink
     *
     * @param display true : display view with some modification (bottom of the view)
     *                false : display default view
     * @param message string diplayed if necessary
     */
    void displaySubscriptionView(boolean display, String message);
}

package com.ralvavan.storekit.controller.interfaces;

import android.support.annotation.NonNull;

import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.storekit.controller.listener.SubscriptionViewListener;

/**
 * Controller interface to manage subscription in StoreKit
 */
public interface SubscriptionControllerInterface {

    /**
     * Retrieves from the Server the product list for a titleID
     * @param pTitleID the titleID to get the products for
     */
    void retrieveProductsForTitle(@NonNull final String pTitleID, SubscriptionViewListener pSubscriptionViewListener);

    /**
     * Checks whether the user already subscribes to the title and reports through the view
     * listener.
     */
    void isAlreadySubscribedToTitle(@NonNull final String pTitleID, SubscriptionViewListener pSubscriptionViewListener);

    /**
     * Subscribe to a product and update the UI when necessary
     *
     * @param pProductToSubscribe the product to subscribe to
     * @param pCurrentTitle the current title
     * @param pSubscriptionViewListener the listener called to inform the view about the result of the product subscription
     */
    void subscribeToProduct(final Product pProductToSubscribe, final Title pCurrentTitle, SubscriptionViewListener pSubscriptionViewListener);
}

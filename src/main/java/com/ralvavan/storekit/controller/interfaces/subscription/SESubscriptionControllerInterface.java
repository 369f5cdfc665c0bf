package com.ralvavan.storekit.controller.interfaces.subscription;

import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.storekit.controller.listener.subscription.CheckSubscriptionListener;
import com.ralvavan.storekit.controller.listener.subscription.SubscriptionsListener;

import java.util.List;

/**
 * Checks and fetches subscriptions; every result, including errors, comes back through listeners
 * rather than return values.
 */
public interface SESubscriptionControllerInterface {

    /**
     * Function that verifies if user is subscribed to product(s) passed
     *
     * @param listProductToVerify the list of products
     * @param listener            the listener that returns results
     */
    void isAlreadySubscribed(final List<Product> listProductToVerify, final CheckSubscriptionListener listener);

    /**
     * Function that verifies if user is subscribed to title(s) passed
     *
     * @param listTitlesIdToVerify the list of title id's
     * @param includeAll           if subscription can be for a title, or a product linked to the title
     * @param listener             the listener that returns results
     */
    void isSubscribedToTitles(final List<String> listTitlesIdToVerify, final boolean includeAll, final CheckSubscriptionListener listener);

    /**
     * Function that retrieves subscription(s) for skus passed
     *
     * @param listSkus the list of skus
     * @param listener the listener that returns subscription results
     */
    void retrieveSubscriptionsBySku(List<String> listSkus, final SubscriptionsListener listener);
}

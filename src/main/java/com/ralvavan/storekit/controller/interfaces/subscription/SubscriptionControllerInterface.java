package com.ralvavan.storekit.controller.interfaces.subscription;

import com.ralvavan.storekit.controller.listener.subscription.SubscriptionsListener;
import com.ralvavan.storekit.controller.listener.subscription.TitlesSubscriptionListener;

import java.util.List;

/**
 * Queries subscriptions and titles asynchronously; results and errors come back through the
 * listener callbacks.
 */
public interface SubscriptionControllerInterface {

    /**
     * Function that retrieve all subscriptions from user
     *
     * @param listener the listener that returns results
     */
    public void retrieveAllUserSubscriptions(final SubscriptionsListener listener);

    /**
     * Function that retrieves subscription(s) for title(s) passed (without filtering the subscriptions you're subscribed to)
     *
     * @param listListTitleId the list of title ids
     * @param listener        the listener that returns results
     */
    public void retrieveTitlesByIDs(final List<String> listListTitleId, final TitlesSubscriptionListener listener);

    /**
     * Function that retrieves subscription(s) for skus passed
     *
     * @param listSku  the list of skus
     * @param listener the listener that returns results
     */
    void retrieveSubscriptionsBySku(List<String> listSku, final SubscriptionsListener listener);

    /**
     * Function that retrieves subscription(s) for title id passed
     *
     * @param titleId  the id of the title
     * @param listener the listener that returns results
     */
    public void retrieveProductsFromTitleID(final String titleId, final SubscriptionsListener listener);

    /**
     * Function that retrieves subscription(s) for title id passed
     *
     * @param titleId  the id of the title
     * @param listener the listener that returns results
     */
    public void retrieveUserProductsFromTitleID(final String titleId, final SubscriptionsListener listener);
}

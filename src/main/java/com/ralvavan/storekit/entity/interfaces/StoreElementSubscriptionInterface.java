package com.ralvavan.storekit.entity.interfaces;

import com.ralvavan.storekit.entity.StoreElement;

/**
 * A container that swaps between two store elements depending on whether the user is subscribed.
 */
public interface StoreElementSubscriptionInterface extends StoreElementContainerInterface {

    /**
     * The storeElement when no subscribed
     */
    StoreElement getNoSubscribedStoreElement();

    /**
     * The storeElement when subscribed
     */
    StoreElement getSubscribedStoreElement();

    /**
     * Boolean that describe if subscription is displayed or hidden.
     */
    boolean hideSubscription();

    /**
     * Boolean that describe if subscription is to take automatically (when live issue).
     */
    boolean isAutomatic();
}

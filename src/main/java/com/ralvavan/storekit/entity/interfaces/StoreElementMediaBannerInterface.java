package com.ralvavan.storekit.entity.interfaces;

/**
 * Interface to deal with banner presentation
 *
 */
public interface StoreElementMediaBannerInterface extends StoreElementBannerInterface {

    /**
     * Get a boolean to know if the user must have an userInteraction when working on the store model
     *
     * @return a boolean to know if the StoreModel needs a user interaction
     */
    boolean isUserInteractionEnable();

    /**
     * Get a boolean to use the cache system or not
     *
     * @return a boolean to used the cache system
     */
    boolean isCacheEnable();
}

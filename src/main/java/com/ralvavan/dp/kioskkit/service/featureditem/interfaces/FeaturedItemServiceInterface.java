package com.ralvavan.dp.kioskkit.service.featureditem.interfaces;

import android.support.annotation.NonNull;

import com.ralvavan.dp.kioskkit.service.featureditem.listener.FeaturedItemServiceListener;

/**
 * This interface is a service interface for FeaturedItem
 */
public interface FeaturedItemServiceInterface
{

    /**
     * This will ask the DB if the FeaturedItemList with a specific key is in it and return it through the FeaturedItemServiceListener if it finds something
     * @param key the key related to the FeaturedItemList
     * @param featuredItemServiceListener a FeaturedItemServiceListener implementation to receive the event
     */
    void getFeaturedItemsWithKey(@NonNull String key, FeaturedItemServiceListener featuredItemServiceListener);

    /**
     * This will ask the server to retrieve the FeaturedItemList with a specific key through the FeaturedItemServiceListener
     * @param key the key related to the FeaturedItemList
     * @param featuredItemServiceListener a FeaturedItemServiceListener implementation to receive the event
     */
    void requestFeaturedItemsWithKey(String key, FeaturedItemServiceListener featuredItemServiceListener);

    /**
     * Use this method to remove a FeaturedItemServiceListener relative to a FeaturedItemList key for getFeaturedItemsWithKey
     * @param key the key related to the FeaturedItemList
     * @param featuredItemServiceListener the listener to remove
     */
    void stopGetFeaturedItemsWithId(@NonNull String key, FeaturedItemServiceListener featuredItemServiceListener);

    /**
     * Use this method to remove a FeaturedItemServiceListener relative to a FeaturedItemList key for requestFeaturedItemsWithKey
     * @param key the key related to the FeaturedItemList
     * @param featuredItemServiceListener the listener to remove
     */
    void stopRequestFeaturedItemWithId(@NonNull String key, FeaturedItemServiceListener featuredItemServiceListener);

    /**
     * This method is to ask if a FeaturedItemList with a key has already been requested to the server
     * @param key the key related to the FeaturedItemList
     * @return true if a request for this key is recorded and still up to date
     */
    boolean hasFeaturedItemsAlreadyBeenRequested(@NonNull String key);

}

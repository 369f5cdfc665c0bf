package com.ralvavan.storekit.controller.interfaces;

import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Params is the request, Container the enclosing object and Result the loaded items.
 */
public interface StoreKitListControllerInterface<Params, Container, Result> {

    /**
     * Every outcome, success or failure, comes back with the request params and a non-null error.
     */
    interface StoreKitSEListControllerListener<Params, Result>{
        /**
         * Called when the item has been loaded
         * @param pParams the item to load
         * @param pResult the result of the loading
         * @param pConnectionError the error
         */
        void onItemLoaded(Params pParams, Result pResult, @NonNull ConnectionError pConnectionError);
    }

    /**
     * Same contract as the item listener, but for the container.
     */
    interface StoreKitSEListContainerControllerListener<Params, Container>{
        /**
         * Called when the container has been loaded
         * @param pParams the item to load
         * @param pContainer the result of the loading
         * @param pConnectionError the error
         */
        void onContainerLoaded(Params pParams, Container pContainer, @NonNull ConnectionError pConnectionError);

    }

    /**
     * Same as the two-argument loadData, with pLimit bounding how many items are loaded.
     */
    void loadData(Params pData, int pLimit, final StoreKitSEListControllerListener<Params, Result> pListener);

    void loadData(Params pData, final StoreKitSEListControllerListener<Params, Result> pListener);

    void loadDataContainer(Params pData, final StoreKitSEListContainerControllerListener<Params, Container> pListener);

}

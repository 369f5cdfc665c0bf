package com.ralvavan.storekit.controller.interfaces;

import com.ralvavan.storekit.listener.StoreKitCategoryDetailControllerListener;

/**
 * Controller interface for the category detail.
 */
public interface StoreKitCategoryDetailControllerInterface {

    /**
     * Load a category and its items using the categoryId
     * @param categoryId categoryId to load
     * @param pStoreKitCategoryDetailControllerListener listener called for result
     */
    void loadCategoryAndItems(String categoryId, final StoreKitCategoryDetailControllerListener pStoreKitCategoryDetailControllerListener);

}

package com.ralvavan.storekit.controller.interfaces;

import com.ralvavan.storekit.controller.listener.StoreKitCategoriesNavigationControllerListener;

/**
 * Controller interface for controller navigating through nested category.
 */
public interface StoreKitCategoryNavigationControllerInterface {

    /**
     * Get and notifies through fires the callback method of the listener the list of all subcategories of the StoreKitCategory which id is given in parameter.
     * This method is responsible to notify the fragment and also add the error if any
     * @param pCategoryId the categoryId to get subcategories for
     * @param pListener the listener to notify
     */
    void getSubcategoriesForCategoryId(String pCategoryId, final StoreKitCategoriesNavigationControllerListener pListener);

    /**
     * Fires the callback method of the listener the category.
     * This method is responsible to notify the fragment and also add the error if any.
     * @param pCategoryId the categoryId to get
     * @param pListener the listener to notify
     */
    void getCategoryById(String pCategoryId, final StoreKitCategoriesNavigationControllerListener pListener);

}

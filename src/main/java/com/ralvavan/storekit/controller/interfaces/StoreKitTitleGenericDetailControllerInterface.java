package com.ralvavan.storekit.controller.interfaces;

import com.ralvavan.storekit.listener.StoreKitTitleGenericDetailControllerListener;

/**
 * Loads a title together with its issues and reports through the listener.
 */
public interface StoreKitTitleGenericDetailControllerInterface {

    /**
     * Call this method to load the title corresponding to the titleId given in parameter, with its issues.
     * @param pTitleId the titleId to get
     * @param pStoreKitTitleGenericDetailControllerListener the listener that will be called
     */
    void loadTitleAndIssues(final String pTitleId, final StoreKitTitleGenericDetailControllerListener pStoreKitTitleGenericDetailControllerListener);

}

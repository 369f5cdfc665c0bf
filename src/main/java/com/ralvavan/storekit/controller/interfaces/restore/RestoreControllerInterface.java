package com.ralvavan.storekit.controller.interfaces.restore;

import com.ralvavan.storekit.controller.listener.restore.RestoreListener;

import java.util.List;

/**
 * Restores previous purchases, reporting progress through the listener and keeping the skus that
 * failed.
 */
public interface RestoreControllerInterface {

    /**
     * Function that restores all subscriptions for sku passed
     *
     * @param listener the listener that returns results
     */
    public void onRestore(RestoreListener listener);

    /**
     * If during the restore some skus have failed, this function will return them
     *
     * @return the List of sku which have failed
     */
    List<String> getSkuListFailed();
}

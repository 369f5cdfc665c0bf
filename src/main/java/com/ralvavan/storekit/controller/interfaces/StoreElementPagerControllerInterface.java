/*
 * Declares one operation, which loads featured items for a pager store element and reports them to
 * the given listener.
 */
package com.ralvavan.storekit.controller.interfaces;

import com.ralvavan.storekit.entity.interfaces.StoreElementPagerInterface;
import com.ralvavan.storekit.listener.StoreKitFeaturedItemControllerListener;

public interface StoreElementPagerControllerInterface {

    void loadFeaturedItems(StoreElementPagerInterface pStoreElementPagerInterface, final StoreKitFeaturedItemControllerListener pStoreKitFeaturedItemControllerListener);

}

/*
 * Contract for loading a store model list, either from a store element list or by its ID, and for
 * stopping a load by store element ID.
 */
package com.ralvavan.storekit.controller.interfaces;

import com.ralvavan.storekit.entity.StoreElementList;
import com.ralvavan.storekit.listener.StoreElementStoreModelControllerListener;

public interface StoreElementStoreModelListControllerInterface {

    void loadStoreModelList(StoreElementList storeElementList, StoreElementStoreModelControllerListener listener);

    void loadStoreModelListWithId(String storeModelListID, StoreElementStoreModelControllerListener listener);

    void stopLoading(String storeElementID);
}

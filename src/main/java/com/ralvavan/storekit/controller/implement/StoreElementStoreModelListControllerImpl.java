/*
 * Implements the store-model list controller interface over a Context given at construction. The
 * context is stored exactly as passed, not converted to the application context, so an instance
 * keeps whatever Context its caller supplied for as long as the instance lives.
 */
package com.ralvavan.storekit.controller.implement;

import android.content.Context;

import com.ralvavan.storekit.controller.interfaces.StoreElementStoreModelListControllerInterface;
import com.ralvavan.storekit.entity.StoreElementList;
import com.ralvavan.storekit.listener.StoreElementStoreModelControllerListener;

public class StoreElementStoreModelListControllerImpl implements StoreElementStoreModelListControllerInterface {

    /**
     * The current context
     */
    private Context _context;

    public StoreElementStoreModelListControllerImpl(Context context) {
        _context = context;
    }

    @Override
    public void loadStoreModelList(StoreElementList storeElementList, StoreElementStoreModelControllerListener storeElementStoreModelControllerListener) {

    }

    @Override
    public void loadStoreModelListWithId(String id, StoreElementStoreModelControllerListener storeElementStoreModelControllerListener) {

    }

    @Override
    public void stopLoading(String id) {

    }
}

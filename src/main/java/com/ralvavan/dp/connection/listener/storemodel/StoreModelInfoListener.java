/*
 * Callback contract for store model lookups, covering both a single model and a list of models.
 */
package com.ralvavan.dp.connection.listener.storemodel;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.storemodel.StoreModelInfo;

import java.util.HashMap;
import java.util.List;

/**
 * Listeners interface used to callback store model info.
 */
public interface StoreModelInfoListener {

    /**
     * Single-model result, passed along with a metadata map and an error.
     */
    void onStoreModelInfoRetrieved(StoreModelInfo storeModel, HashMap<String, Object> metadata, ConnectionError error);

    /**
     * List variant, where one metadata map covers the whole list rather than each model.
     */
    void onStoreModelInfoListRetrieved(List<StoreModelInfo> storeModels, HashMap<String, Object> metadata, ConnectionError error);
}

/*
 * Receives the list of store models loaded by a controller, together with the connection error
 * reported for that load.
 */
package com.ralvavan.storekit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.storekit.entity.StoreModel;

import java.util.List;

public interface StoreElementStoreModelControllerListener {

    void storeModelsLoaded(List<StoreModel> storeModels, ConnectionError error);

}

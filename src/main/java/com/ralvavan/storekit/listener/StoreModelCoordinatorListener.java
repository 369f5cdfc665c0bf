/*
 * Results of store model coordinator operations, split between a single model and a list, and
 * between retrieving and persisting. Each call pairs the model or list with a connection error
 * declared @NonNull.
 */
package com.ralvavan.storekit.listener;

import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.storekit.entity.StoreModel;

import java.util.List;

public interface StoreModelCoordinatorListener {

    void onStoreModelRetrieved(StoreModel storeModel, @NonNull ConnectionError connectionError);

    void onStoreModelPersisted(StoreModel storeModel, @NonNull ConnectionError connectionError);

    void onStoreModelListRetrieved(List<StoreModel> storeModelList, @NonNull ConnectionError connectionError);

    void onStoreModelListPersisted(List<StoreModel> storeModelList, @NonNull ConnectionError connectionError);

}

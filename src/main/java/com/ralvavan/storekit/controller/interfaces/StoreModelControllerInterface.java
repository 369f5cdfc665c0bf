/*
 * Loads a store model by ID, optionally for a given locale, and loads store model lists. Results
 * come back through two listener types, each with its own error callback.
 */
package com.ralvavan.storekit.controller.interfaces;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.storekit.entity.StoreModel;

import java.util.List;
import java.util.Locale;

public interface StoreModelControllerInterface {

    void loadStoreModel(String storeModelId, StoreModelListener callback);

    void loadStoreModel(String storeModelId, Locale locale, StoreModelListener callback);

    void loadStoreModelList(String storeModelListId, LocalizationListener callback);

    interface LocalizationListener {

        /**
         * A loaded list is reported as the locales it offers, not as store models.
         */
        void storeModelListWithKeyLoaded(List<Locale> locales, ConnectionError connectionError);

        void onError(ConnectionError connectionError);
    }

    interface StoreModelListener {

        void storeModelLoaded(StoreModel storeModel, boolean fromCache, ConnectionError connectionError);

        void onError(ConnectionError connectionError);
    }
}

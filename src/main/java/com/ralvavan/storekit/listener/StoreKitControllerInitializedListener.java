/*
 * Reports how a store kit controller's initialization ended: initialized or not initialized, each
 * with a non-null connection error, or a network error with no details.
 */
package com.ralvavan.storekit.listener;

import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.error.ConnectionError;

public interface StoreKitControllerInitializedListener {

    public void storeKitControllerInitialized(@NonNull ConnectionError connectionError);

    public void storeKitControllerNotInitialized(@NonNull ConnectionError connectionError);

    public void storeKitControllerNetworkErrorOnInitialization();

}

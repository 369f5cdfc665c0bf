/*
 * Tells a listener whether the store model coordinator's initialization succeeded, as a single
 * flag.
 */
package com.ralvavan.storekit.listener;

public interface StoreModelCoordinatorInitializedListener {

    void storeModelCoordinatorInitialized(boolean success);

}

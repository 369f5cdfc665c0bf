package com.ralvavan.storekit.view.generic;

import com.ralvavan.utils.observer.AFIObserver;

/**
 * Interface used on StoreKit views which allow to set data dynamically like list items &amp; co.
 */
public interface StoreKitGenericItemInterface<Model> extends AFIObserver<Model> {
}

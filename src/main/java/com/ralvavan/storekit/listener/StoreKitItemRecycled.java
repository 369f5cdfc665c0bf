/*
 * Notified when a store element is recycled; the call has no arguments.
 */
package com.ralvavan.storekit.listener;

public interface StoreKitItemRecycled {

    void storeElementRecycled();
}

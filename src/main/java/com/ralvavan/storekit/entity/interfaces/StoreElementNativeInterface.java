package com.ralvavan.storekit.entity.interfaces;

/**
 * Interface to deal with Native view
 *
 */
public interface StoreElementNativeInterface extends StoreElementInterface {
}

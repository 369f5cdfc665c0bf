/*
 * Binds the store-element DAO contract to the native entity type.
 */
package com.ralvavan.storekit.dao.interfaces;

import com.ralvavan.storekit.entity.StoreElementNative;

public interface StoreElementNativeViewDaoInterface extends StoreElementDaoInterface<StoreElementNative>
{
}

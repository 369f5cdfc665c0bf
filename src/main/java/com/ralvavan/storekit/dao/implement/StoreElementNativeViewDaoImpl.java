/*
 * Binds the shared store-element DAO to StoreElementNative rows, giving them String-keyed saving,
 * lookup, and query and delete by their storeModelId.
 */
package com.ralvavan.storekit.dao.implement;

import com.ralvavan.storekit.dao.interfaces.StoreElementNativeViewDaoInterface;
import com.ralvavan.storekit.entity.StoreElementNative;
import com.j256.ormlite.support.ConnectionSource;

public class StoreElementNativeViewDaoImpl extends StoreElementDaoImpl<StoreElementNative>
		implements
			StoreElementNativeViewDaoInterface {

	public StoreElementNativeViewDaoImpl(ConnectionSource connectionSource) {
		super(connectionSource, StoreElementNative.class);
	}
}

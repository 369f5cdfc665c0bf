/*
 * Base for the store-element DAOs. It fixes the key type to String and finds or removes elements
 * by their storeModelId column through the inherited queryEqual and delete.
 */
package com.ralvavan.storekit.dao.implement;

import com.ralvavan.storekit.dao.interfaces.StoreElementDaoInterface;
import com.ralvavan.storekit.entity.StoreElement;
import com.j256.ormlite.support.ConnectionSource;

import java.util.List;

public abstract class StoreElementDaoImpl<T extends StoreElement> extends DaoBaseImpl<T, String>
		implements
			StoreElementDaoInterface<T> {

	protected StoreElementDaoImpl(ConnectionSource connectionSource, Class<T> clazz) {
		super(connectionSource, clazz);
	}

	@Override
	public List<T> queryStoreElements(String storeModelId) {
		return super.queryEqual("storeModelId", storeModelId);
	}

	@Override
	public int deleteStoreElements(String storeModelId) {
		// Returns the number of rows deleted, or -1 when the delete fails.
		return super.delete("storeModelId", storeModelId);
	}

}

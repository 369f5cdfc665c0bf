/*
 * Binds the shared store-element DAO to StoreElementMediaBanner rows, giving them String-keyed
 * saving, lookup, and query and delete by storeModelId.
 */
package com.ralvavan.storekit.dao.implement;

import com.ralvavan.storekit.dao.interfaces.StoreElementMediaDaoInterface;
import com.ralvavan.storekit.entity.StoreElementMediaBanner;
import com.j256.ormlite.support.ConnectionSource;

public class StoreElementMediaDaoImpl extends StoreElementDaoImpl<StoreElementMediaBanner>
		implements
			StoreElementMediaDaoInterface {

	public StoreElementMediaDaoImpl(ConnectionSource connectionSource) {
		super(connectionSource, StoreElementMediaBanner.class);
	}

}

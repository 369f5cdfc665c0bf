/*
 * Binds the shared store-element DAO to StoreElementList, so list rows get String-keyed saving,
 * lookup, and query and delete by storeModelId.
 */
package com.ralvavan.storekit.dao.implement;

import com.ralvavan.storekit.dao.interfaces.StoreElementListDaoInterface;
import com.ralvavan.storekit.entity.StoreElementList;
import com.j256.ormlite.support.ConnectionSource;

public class StoreElementListDaoImpl extends StoreElementDaoImpl<StoreElementList>
		implements
			StoreElementListDaoInterface {

	public StoreElementListDaoImpl(ConnectionSource connectionSource) {
		super(connectionSource, StoreElementList.class);
	}

}

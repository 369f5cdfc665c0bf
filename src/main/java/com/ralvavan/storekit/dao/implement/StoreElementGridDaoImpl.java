/*
 * Binds the shared store-element DAO to StoreElementGrid, so grid rows get String-keyed saving,
 * lookup, and query and delete by storeModelId.
 */
package com.ralvavan.storekit.dao.implement;

import com.ralvavan.storekit.dao.interfaces.StoreElementGridDaoInterface;
import com.ralvavan.storekit.entity.StoreElementGrid;
import com.j256.ormlite.support.ConnectionSource;

public class StoreElementGridDaoImpl extends StoreElementDaoImpl<StoreElementGrid>
		implements
			StoreElementGridDaoInterface {

	public StoreElementGridDaoImpl(ConnectionSource connectionSource) {
		super(connectionSource, StoreElementGrid.class);
	}

}

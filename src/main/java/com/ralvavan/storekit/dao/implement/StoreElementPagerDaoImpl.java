/*
 * Binds the shared store-element DAO to StoreElementPager, so pager rows get String-keyed saving,
 * lookup, and query and delete by storeModelId.
 */
package com.ralvavan.storekit.dao.implement;

import com.ralvavan.storekit.dao.interfaces.StoreElementPagerDaoInterface;
import com.ralvavan.storekit.entity.StoreElementPager;
import com.j256.ormlite.support.ConnectionSource;

public class StoreElementPagerDaoImpl extends StoreElementDaoImpl<StoreElementPager>
		implements
			StoreElementPagerDaoInterface {

	public StoreElementPagerDaoImpl(ConnectionSource connectionSource) {
		super(connectionSource, StoreElementPager.class);
	}

}

/*
 * Binds the shared store-element DAO to StoreElementSubscription rows, giving them String-keyed
 * saving, lookup, and query and delete by their storeModelId column.
 */
package com.ralvavan.storekit.dao.implement;

import com.ralvavan.storekit.dao.interfaces.StoreElementSubscriptionDaoInterface;
import com.ralvavan.storekit.entity.StoreElementSubscription;
import com.j256.ormlite.support.ConnectionSource;

public class StoreElementSubscriptionDaoImpl extends StoreElementDaoImpl<StoreElementSubscription>
		implements
			StoreElementSubscriptionDaoInterface {

	public StoreElementSubscriptionDaoImpl(ConnectionSource connectionSource) {
		super(connectionSource, StoreElementSubscription.class);
	}

}

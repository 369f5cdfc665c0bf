/*
 * Binds the shared store-element DAO to StoreElementCard, so cards get String-keyed saving,
 * lookup, and query and delete by storeModelId.
 */
package com.ralvavan.storekit.dao.implement;

import com.ralvavan.storekit.dao.interfaces.StoreElementCardDaoInterface;
import com.ralvavan.storekit.entity.StoreElementCard;
import com.j256.ormlite.support.ConnectionSource;

public class StoreElementCardDaoImpl extends StoreElementDaoImpl<StoreElementCard>
		implements
			StoreElementCardDaoInterface {

	public StoreElementCardDaoImpl(ConnectionSource connectionSource) {
		super(connectionSource, StoreElementCard.class);
	}

}

/*
 * Binds the shared store-element DAO to StoreElementBanner, giving banners String-keyed saving,
 * lookup, and per-storeModelId query and delete.
 */
package com.ralvavan.storekit.dao.implement;

import com.ralvavan.storekit.dao.interfaces.StoreElementBannerDaoInterface;
import com.ralvavan.storekit.entity.StoreElementBanner;
import com.j256.ormlite.support.ConnectionSource;

public class StoreElementBannerDaoImpl extends StoreElementDaoImpl<StoreElementBanner>
		implements
			StoreElementBannerDaoInterface {

	public StoreElementBannerDaoImpl(ConnectionSource connectionSource) {
		super(connectionSource, StoreElementBanner.class);
	}

}

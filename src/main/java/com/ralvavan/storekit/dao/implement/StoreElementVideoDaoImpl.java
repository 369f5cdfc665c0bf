/*
 * Binds the shared store-element DAO to StoreElementVideo, so video rows get String-keyed saving,
 * lookup, and query and delete by storeModelId.
 */
package com.ralvavan.storekit.dao.implement;

import com.ralvavan.storekit.dao.interfaces.StoreElementVideoDaoInterface;
import com.ralvavan.storekit.entity.StoreElementVideo;
import com.j256.ormlite.support.ConnectionSource;

public class StoreElementVideoDaoImpl extends StoreElementDaoImpl<StoreElementVideo>
		implements
			StoreElementVideoDaoInterface {

	public StoreElementVideoDaoImpl(ConnectionSource connectionSource) {
		super(connectionSource, StoreElementVideo.class);
	}

}

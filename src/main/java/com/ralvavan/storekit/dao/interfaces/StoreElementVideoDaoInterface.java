/*
 * Binds the store-element DAO contract to the video entity type.
 */
package com.ralvavan.storekit.dao.interfaces;

import com.ralvavan.storekit.entity.StoreElementVideo;

public interface StoreElementVideoDaoInterface extends StoreElementDaoInterface<StoreElementVideo>
{
}

/*
 * Binds the store-element DAO contract to the media banner entity.
 */
package com.ralvavan.storekit.dao.interfaces;

import com.ralvavan.storekit.entity.StoreElementMediaBanner;

public interface StoreElementMediaDaoInterface extends StoreElementDaoInterface<StoreElementMediaBanner>
{
}

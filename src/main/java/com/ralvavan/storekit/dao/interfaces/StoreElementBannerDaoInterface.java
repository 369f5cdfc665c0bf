/*
 * Binds the store-element DAO contract to the banner entity type.
 */
package com.ralvavan.storekit.dao.interfaces;

import com.ralvavan.storekit.entity.StoreElementBanner;

public interface StoreElementBannerDaoInterface extends StoreElementDaoInterface<StoreElementBanner>
{
}

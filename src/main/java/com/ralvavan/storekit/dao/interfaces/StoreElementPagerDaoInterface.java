/*
 * Binds the store-element DAO contract to the pager entity type.
 */
package com.ralvavan.storekit.dao.interfaces;

import com.ralvavan.storekit.entity.StoreElementPager;

public interface StoreElementPagerDaoInterface extends StoreElementDaoInterface<StoreElementPager>
{
}

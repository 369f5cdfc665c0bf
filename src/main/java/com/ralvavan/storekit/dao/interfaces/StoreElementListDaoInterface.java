/*
 * Binds the store-element DAO contract to the list entity type.
 */
package com.ralvavan.storekit.dao.interfaces;

import com.ralvavan.storekit.entity.StoreElementList;

public interface StoreElementListDaoInterface extends StoreElementDaoInterface<StoreElementList>
{
}

/*
 * Binds the store-element DAO contract to the grid entity type.
 */
package com.ralvavan.storekit.dao.interfaces;

import com.ralvavan.storekit.entity.StoreElementGrid;

public interface StoreElementGridDaoInterface extends StoreElementDaoInterface<StoreElementGrid>
{
}

/*
 * Binds the store-element DAO contract to the card entity type.
 */
package com.ralvavan.storekit.dao.interfaces;

import com.ralvavan.storekit.entity.StoreElementCard;

public interface StoreElementCardDaoInterface extends StoreElementDaoInterface<StoreElementCard>
{
}

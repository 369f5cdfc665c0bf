/*
 * Binds the store-element DAO contract to the subscription entity type.
 */
package com.ralvavan.storekit.dao.interfaces;

import com.ralvavan.storekit.entity.StoreElementSubscription;

public interface StoreElementSubscriptionDaoInterface extends StoreElementDaoInterface<StoreElementSubscription>
{
}

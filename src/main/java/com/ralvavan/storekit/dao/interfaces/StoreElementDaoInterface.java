/*
 * Specializes the base DAO for store elements with String ids, adding lookup and removal by store
 * model id.
 */
package com.ralvavan.storekit.dao.interfaces;

import com.ralvavan.storekit.entity.StoreElement;

import java.util.List;

public interface StoreElementDaoInterface<T extends StoreElement> extends DaoBaseInterface<T, String>
{
    List<T> queryStoreElements(String StoreModelId);

    int deleteStoreElements(String StoreModelId);
}

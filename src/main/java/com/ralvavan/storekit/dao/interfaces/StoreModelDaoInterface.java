/*
 * Extends the base DAO for store models with String ids, adding a settings update and a nested
 * builder, obtained from getDifferenceBuilder, that offers set, delete and queryResult.
 */
package com.ralvavan.storekit.dao.interfaces;

import com.ralvavan.storekit.entity.StoreModel;

import java.util.List;

public interface StoreModelDaoInterface extends DaoBaseInterface<StoreModel, String>
{
    DifferenceBuilder getDifferenceBuilder();

    int updateStoreModelSettings(String storeModelId, String fieldToUpdate, boolean valueToUpdate, String type, boolean isPartiallyUpdated);

    interface DifferenceBuilder
    {
        void set(String type, List<String> ids);
        int delete();
        List<StoreModel> queryResult();
    }
}

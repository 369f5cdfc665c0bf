/*
 * Stores StoreModel rows under String keys and adds two operations on all rows that share a key
 * across locales. One DifferenceBuilder held by this DAO stores a key and a locale list through
 * set(). Its queryResult and delete then work on the rows with that key whose locale is not in the
 * list. updateStoreModelSettings copies display settings from one locale's row to the other rows
 * with the same key.
 */
package com.ralvavan.storekit.dao.implement;

import com.ralvavan.storekit.dao.interfaces.StoreModelDaoInterface;
import com.ralvavan.storekit.entity.StoreModel;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class StoreModelDaoImpl extends DaoBaseImpl<StoreModel, String> implements StoreModelDaoInterface {

    /**
     * There is one instance per DAO. set() must run before queryResult() or delete(), and the
     * values it stores persist, so all callers of this DAO share them.
     */
    private final DifferenceBuilder _differenceBuilder = new DifferenceBuilder() {

        String _storeModelKey;

        List<String> _updatedLocalList;

        @Override
        public void set(String storeModelKey, List<String> updatedLocalList) {
            this._storeModelKey = storeModelKey;
            this._updatedLocalList = updatedLocalList;
        }

        @Override
        public List<StoreModel> queryResult() {
            checkUiThread();
            List<StoreModel> result = null;
            try {
                QueryBuilder<StoreModel, String> queryBuilder = _dao.queryBuilder();
                fillWhereDifference(queryBuilder.where(), _storeModelKey, _updatedLocalList);
                result = queryBuilder.query();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // Null when the query fails, rather than an empty list.
            return result;
        }

        @Override
        public int delete() {
            checkUiThread();
            int result = 0;
            try {
                DeleteBuilder<StoreModel, String> deleteBuilder = _dao.deleteBuilder();
                fillWhereDifference(deleteBuilder.where(), _storeModelKey, _updatedLocalList);
                result = deleteBuilder.delete();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // Number of rows removed, or 0 when the delete fails.
            return result;
        }

        // Builds the clause locale NOT IN list AND key = storeModelKey; for example, key "home"
        // with list [en, fr] matches the home rows in any other locale, such as de.
        private void fillWhereDifference(Where<StoreModel, String> where, String storeModelKey, List<String> updatedLocalList){
            try {
                where.notIn("locale", updatedLocalList);
                where.and().eq("key", storeModelKey);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    };

    public StoreModelDaoImpl(ConnectionSource connectionSource) {
        super(connectionSource, StoreModel.class);
    }

    @Override
    public DifferenceBuilder getDifferenceBuilder() {
        return _differenceBuilder;
    }

    @Override
    public int updateStoreModelSettings(String refKey, String refLocal, boolean refIsDefault, String displayName, boolean hasLocalizationSwitch) {
        checkUiThread();
        int result = 0;
        final UpdateBuilder<StoreModel, String> updateBuilder = _dao.updateBuilder();
        try {
            // Targets every row with refKey except the refLocal row, which is the row whose
            // settings are being copied.
            updateBuilder.where().eq("key", refKey).and().not().eq("locale", refLocal);
            updateBuilder.updateColumnValue("displayName", displayName);
            updateBuilder.updateColumnValue("hasLocalisationsSwitch", hasLocalizationSwitch);
            // When the reference row is the default, this clears isDefault on the other rows of
            // the key so none of them stays marked default.
            if (refIsDefault) {
                updateBuilder.updateColumnValue("isDefault", false);
            }
            result = updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Number of rows changed, or 0 when the update fails.
        return result;
    }
}

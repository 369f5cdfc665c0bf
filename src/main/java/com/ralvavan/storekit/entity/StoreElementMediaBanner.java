/*
 * Extends the banner element with two persisted flags, one for caching and one for user
 * interaction, stored in a table named StoreElementMedia rather than after the class. Equality and
 * hashing add both flags to the parent's result and require the exact same class.
 */
package com.ralvavan.storekit.entity;

import com.ralvavan.storekit.entity.interfaces.StoreElementMediaBannerInterface;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = StoreElementMediaBanner.DB_TABLE_NAME)
public class StoreElementMediaBanner extends StoreElementBanner implements StoreElementMediaBannerInterface{

    public static final String DB_TABLE_NAME = "StoreElementMedia";
    public static final String CACHE_ENABLE_FIELD_NAME = "cacheEnable";
    public static final String USER_INTERACTION_FIELD_NAME = "userInteractionEnable";

    @DatabaseField(columnName = CACHE_ENABLE_FIELD_NAME)
    private boolean _cacheEnable;
    /**
     * Protected rather than private, so subclasses and package classes can read it directly
     * without the getter.
     */
    @DatabaseField(columnName = USER_INTERACTION_FIELD_NAME)
    protected boolean _userInteractionEnable;

    @Override
    public boolean isCacheEnable() {
        return _cacheEnable;
    }

    public void setCacheEnable(boolean cacheEnable) {
        _cacheEnable = cacheEnable;
    }

    @Override
    public boolean isUserInteractionEnable() {
        return _userInteractionEnable;
    }

    public void setUserInteractionEnable(boolean userInteractionEnable) {
        _userInteractionEnable = userInteractionEnable;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // An exact class match keeps a video subclass from equalling a plain media banner that has
        // the same flags.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        StoreElementMediaBanner that = (StoreElementMediaBanner) o;

        if (_userInteractionEnable != that._userInteractionEnable) return false;
        return _cacheEnable == that._cacheEnable;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Each flag contributes 1 or 0 after the running value is multiplied by 31.
        result = 31 * result + (_userInteractionEnable ? 1 : 0);
        result = 31 * result + (_cacheEnable ? 1 : 0);
        return result;
    }
}

package com.ralvavan.storekit.entity;

import android.text.TextUtils;

import com.ralvavan.storekit.entity.interfaces.StoreElementInterface;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable with a fixed serialVersionUID; changing the fields may break data that is already
 * serialized.
 */
@DatabaseTable(tableName = StoreModel.DB_TABLE_NAME)
public final class StoreModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String DB_TABLE_NAME = "StoreModel";

    public static final String ID_FIELD_NAME = "id";
    public static final String DISPLAY_NAME_FIELD_NAME = "displayName";
    public static final String KEY_FIELD_NAME = "key";
    public static final String IS_DEFAULT_FIELD_NAME = "isDefault";
    public static final String LOCALE_FIELD_NAME = "locale";
    public static final String HAS_LOCALISATIONS_SWITCH_FIELD_NAME = "hasLocalisationsSwitch";

    /**
     * The id is the database primary key.
     */
    @DatabaseField(columnName = ID_FIELD_NAME, id = true, index = true)
    private String _storeModelId;
    @DatabaseField(columnName = DISPLAY_NAME_FIELD_NAME)
    private String _displayName;
    @DatabaseField(columnName = KEY_FIELD_NAME, index = true)
    private String _key;
    @DatabaseField(columnName = IS_DEFAULT_FIELD_NAME)
    private boolean _isDefault;
    @DatabaseField(columnName = LOCALE_FIELD_NAME)
    private String _locale;
    @DatabaseField(columnName = HAS_LOCALISATIONS_SWITCH_FIELD_NAME)
    private boolean _hasLocalisationsSwitch;
    /**
     * Neither list is a database column; both are filled only through setStoreElements.
     */
    private List<StoreElement> _storeElements;
    private List<StoreElementInterface> _storeElementsInterfaces;

    public StoreModel() {

    }

    /**
     * Get the id of the store model
     * @return a String corresponding to the id
     */
    public String getId() {

        return _storeModelId;
    }

    /**
     * Set the id of the store model
     * @param id to set
     */
    public void setId(final String id) {

        _storeModelId = id;
    }

    /**
     * Get the display name of the store model
     * @return a String corresponding to the display name
     */
    public String getDisplayName() {

        return _displayName;
    }

    /**
     * Set the display name of the store model
     * @param displayName to set
     */
    public void setDisplayName(final String displayName) {

        _displayName = displayName;
    }

    /**
     * Get if the store model is the default one
     * @return a boolean corresponding to the default flag
     */
    public boolean isDefault() {

        return _isDefault;
    }

    /**
     * Set if the store model is the default one
     * @param isDefault to set
     */
    public void setDefault(final boolean isDefault) {

        _isDefault = isDefault;
    }

    /**
     * Get the locale of the store model
     * @return a String corresponding to the locale
     */
    public String getLocal(){

        return _locale;
    }

    /**
     * Set the locale of the store model
     * @param local to set
     */
    public void setLocal(final String local){

        _locale = local;
    }

    /**
     * Get the store model has localisation switch flag
     * @return a boolean corresponding to the store model has localisation switch flag
     */
    public boolean hasLocalisationsSwitch() {
        return _hasLocalisationsSwitch;
    }

    /**
     * Set the store model has localisation switch flag
     * @param hasLocalisationsSwitch to set
     */
    public void setHasLocalisationsSwitch(boolean hasLocalisationsSwitch) {
        this._hasLocalisationsSwitch = hasLocalisationsSwitch;
    }

    /**
     * Get the key of the store model
     * @return a String corresponding to the key
     */
    public String getKey() {

        return _key;
    }

    /**
     * Set the key of the store model
     * @param key to set
     */
    public void setKey(final String key) {

        _key = key;
    }

    /**
     * Get the store elements
     * @return a list of StoreElement
     */
    public List<StoreElement> getStoreElements() {

        return _storeElements;
    }

    /**
     * Set the store elements
     * @param storeElements to set
     */
    public void setStoreElements(final List<StoreElement> storeElements) {

        _storeElements = storeElements;
        // Kept as a second list so callers can get it typed as the interface. It is copied only
        // here, so later changes to _storeElements do not show up in it. A null argument throws
        // NullPointerException.
        _storeElementsInterfaces = new ArrayList<StoreElementInterface>(_storeElements);
    }

    /**
     * Get interface of the store elements
     * @return a list of StoreElementInterface
     */
    public List<StoreElementInterface> getStoreElementsInterface() {
        return _storeElementsInterfaces;
    }

    @Override
    public String toString() {

        // Shows only the id.
        return "{StoreModel - storeModelId:" +_storeModelId + "}";
    }

    @Override
    public boolean equals(final Object o) {

        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final StoreModel that = (StoreModel) o;

        // Equality uses only id, key and locale; display name, flags and elements are ignored.
        if (_storeModelId != null ? !_storeModelId.equals(that._storeModelId) : that._storeModelId != null) {
            return false;
        }
        if (_key != null ? !_key.equals(that._key) : that._key != null) {
            return false;
        }

        return !(_locale != null ? !_locale.equals(that._locale) : that._locale != null);
    }

    @Override
    public int hashCode() {

        // Hashes the same three fields as equals, with null counted as 0.
        int result = (_storeModelId != null ? _storeModelId.hashCode() : 0);
        result = 31 * result + (_key != null ? _key.hashCode() : 0);
        result = 31 * result + (_locale != null ? _locale.hashCode() : 0);
        return result;
    }

    /**
     * Empty when either the key or the display name is null or "", even if the id is set.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(_key) || TextUtils.isEmpty(_displayName);
    }
}

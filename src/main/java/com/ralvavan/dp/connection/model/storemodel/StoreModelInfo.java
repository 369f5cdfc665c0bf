/*
 * Holds one store model's identity and display data, built either from an explicit key and locale
 * or from a string-keyed data map. Both constructors derive the id the same way, by passing the
 * key and then the locale to StringUtils.join with a single space as separator, so two models with
 * the same key and locale get the same id. No constructor sets the element list, so it stays null
 * until setStoreElementInfoList is called.
 */
package com.ralvavan.dp.connection.model.storemodel;

import android.text.TextUtils;

import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.JSONUtils;
import com.ralvavan.utils.StringUtils;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StoreModelInfo
{
    private static String LOG_TAG = "StoreModelInfo";

    /**
     * Computed once in each constructor from _key and _locale; no method recomputes it.
     */
    protected String _id;
    protected String _displayName;
    protected boolean _default;
    protected String _locale;
    protected String _key;
    protected boolean _hasLocalisationsSwitch;
    protected List<StoreElementInfo> _storeElementInfoList;

    /**
     * Creates a store model from its key and locale.
     * @param storeModelKey the store model key, must not be null or empty
     * @param storeModelLocale the store model locale
     */
    public StoreModelInfo(String storeModelKey, String storeModelLocale)
    {
        // A null or empty key is rejected here, while the map constructor accepts a missing key
        // and stores "" instead.
        if (TextUtils.isEmpty(storeModelKey))
            throw new RuntimeException("StoreModelInfo: StoreModelKey is null or empty");

        _key = storeModelKey;
        _locale = storeModelLocale;

        _id = generateStoreModelId(_key, _locale);
        _displayName = "";
        _default = false;

        _hasLocalisationsSwitch = false;
    }

    /**
     * Creates a store model from a data map. Fields are left unset when the map is null.
     */
    public StoreModelInfo(Map<String, Object> map)
    {
        // With a null map every field keeps its Java default: all strings, including _id, stay
        // null and both flags stay false.
        if (map != null)
        {
            // The "metadata" entry is itself a JSON string, so it is decoded into a nested map
            // before the switch flag is read; a missing entry is decoded from "".
            Map<String, Object> metadata = JSONUtils.dictionaryWithJSONString(CollectionsUtils.optStringFromMap(map, "metadata", ""));
            // The metadata key is spelled "hasLocalizationsSwitch" with a z, unlike the field
            // name.
            _hasLocalisationsSwitch = CollectionsUtils.optBooleanFromMap(metadata, "hasLocalizationsSwitch", false);

            _displayName = CollectionsUtils.optStringFromMap(map, "displayName", "");
            _default = CollectionsUtils.optBooleanFromMap(map, "isDefault", false);
            // A missing locale falls back to the device's default language code, such as "en",
            // rather than to an empty string.
            _locale = CollectionsUtils.optStringFromMap(map, "locale", Locale.getDefault().getLanguage());
            _key = CollectionsUtils.optStringFromMap(map, "key", "");

            _id = generateStoreModelId(_key, _locale);
        }
    }

    public String getId()
    {
        return _id;
    }

    public String getLocale()
    {
        return _locale;
    }

    public boolean getDefault()
    {
        return _default;
    }

    public String getDisplayName()
    {
        return _displayName;
    }

    public String getKey()
    {
        return _key;
    }

    /**
     * List of store element info.
     * 
     * @param storeElementInfoList
     */
    public void setStoreElementInfoList(List<StoreElementInfo> storeElementInfoList)
    {
        _storeElementInfoList = storeElementInfoList;
    }

    /**
     * List of store element info.
     * 
     * @return the store element info list
     */
    public List<StoreElementInfo> getStoreElementInfoList()
    {
        return _storeElementInfoList;
    }

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        // Key, localisation switch and element list are left out of this text.
        builder.append("{").append(LOG_TAG).append(" - id:").append(_id).append(" displayName:").append(_displayName)
                .append(" default:").append(_default).append(" locale:").append(_locale).append("}");

        return builder.toString();
    }

    private String generateStoreModelId(Object... objItems)
    {
        return StringUtils.join(objItems, " ");
    }

    public boolean hasLocalisationsSwitch()
    {
        return _hasLocalisationsSwitch;
    }

    public void setHasLocalisationsSwitch(boolean hasLocalisationsSwitch)
    {
        this._hasLocalisationsSwitch = hasLocalisationsSwitch;
    }
}

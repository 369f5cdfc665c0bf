/*
 * Builds an asset record from a decoded key-value map and returns null unless both "id" and "key"
 * are present. String and boolean fields use map defaults. Dates are read as seconds, and counts
 * fall back to 0 when they can't be parsed. Each raw value passes through asText before parsing,
 * so numeric and string inputs take the same path.
 */
package com.ralvavan.dp.connection.model;

import android.util.Log;

import com.ralvavan.utils.CollectionsUtils;

import java.util.Date;
import java.util.Map;

public class AssetInfo {
    public String _id;
    public String _key;
    public String _name;
    public Date _startDate;
    public Date _expirationDate;
    public int _count;
    public int _limit;
    public boolean _active;
    public String _applicationId;
    public String _titleIdentifier;
    public String _applicationIdentifier;
    public boolean _pending;

    public static AssetInfo parseJSON(Map<String, Object> map) {
        if (map != null && map.containsKey("id") && map.containsKey("key")) {
            AssetInfo assetInfo = new AssetInfo();
            assetInfo._id = CollectionsUtils.optStringFromMap(map, "id", "");
            assetInfo._key = CollectionsUtils.optStringFromMap(map, "key", "");
            assetInfo._name = CollectionsUtils.optStringFromMap(map, "name", "");
            // Values may be strings or decoded numbers; they are turned into text before the
            // parse helpers run.
            assetInfo._startDate = parseDate(asText(map.get("startDate")));
            assetInfo._expirationDate = parseDate(asText(map.get("expirationDate")));
            assetInfo._count = parseInt(asText(map.get("count")));
            assetInfo._limit = parseInt(asText(map.get("limit")));
            assetInfo._active = CollectionsUtils.optBooleanFromMap(map, "active", false);
            assetInfo._applicationId = CollectionsUtils.optStringFromMap(map, "applicationId", "");
            assetInfo._titleIdentifier = CollectionsUtils.optStringFromMap(map, "titleIdentifier", "");
            assetInfo._applicationIdentifier = CollectionsUtils.optStringFromMap(map, "applicationIdentifier", "");
            assetInfo._pending = CollectionsUtils.optBooleanFromMap(map, "pending", false);
            return assetInfo;
        }
        return null;
    }

    /**
     * Numbers become text through longValue, so a decoded double 1.7E9 becomes "1700000000", which
     * Long.parseLong accepts, and fractions are truncated. Other values use toString, and null
     * stays null.
     */
    private static String asText(Object value) {
        if (value instanceof Number) {
            return String.valueOf(((Number) value).longValue());
        }
        return value == null ? null : value.toString();
    }

    /**
     * @param dateSecondes the date as a number of seconds, as a string.
     */
    static Date parseDate(String dateSecondes) {
        try {
            // Null or non-numeric text throws here and leads to the logged null return. For
            // example, "1700000000" becomes 1700000000000 milliseconds once multiplied by 1000.
            long dateLong = Long.parseLong(dateSecondes);
            return new Date(dateLong * 1000);
        } catch (Exception e) {
            Log.d("AssetInfo", "Can't parse date " + dateSecondes);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @param number the number as a string; 0 is returned if it can't be parsed.
     */
    static int parseInt(String number) {
        try {
            // Null, a fraction, or a value outside the int range such as "3000000000" throws
            // NumberFormatException, so 0 is returned.
            return Integer.parseInt(number);
        } catch (Exception e) {
            Log.d("AssetInfo", "Can't parse int " + number);
            e.printStackTrace();
            return 0;
        }
    }
}

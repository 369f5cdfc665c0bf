package com.ralvavan.dp.connection.model.search;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Helpers for search responses
 */
public final class SearchUtils {

    private SearchUtils() {
    }

    /**
     * Copies a JSON object of strings (e.g. a name per locale) into a map; a null object gives an
     * empty map.
     */
    @NonNull
    public static Map<String, String> toMap(@Nullable JSONObject jsonObject) {
        Map<String, String> map = new HashMap<>();
        if (jsonObject != null) {
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Values that aren't strings are kept in their text form, so 3 becomes "3". The
                // map is a HashMap, so the JSON key order is lost.
                map.put(key, jsonObject.optString(key));
            }
        }
        return map;
    }
}

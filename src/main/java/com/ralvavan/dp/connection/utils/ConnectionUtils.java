/*
 * Turns a JSON response body into a string-keyed map and a parameter map into a URL query string.
 * dictionaryWithJSONString parses the text with Gson and branches on the top-level element's kind.
 * Object members are converted one by one through JSONUtils. A top-level array goes under the
 * fixed key "issues", and any other JSON value keeps the raw input under "data".
 * queryStringFromDataDictionary works separately and shares no state with the parsing path.
 */
package com.ralvavan.dp.connection.utils;

import android.support.annotation.NonNull;

import com.ralvavan.utils.JSONUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Some static utilities
 */
public final class ConnectionUtils {

    private ConnectionUtils() {
    }

    public static HashMap<String, Object> dictionaryWithJSONString(String jsonString) {
        JsonParser parser = new JsonParser();
        JsonElement jsonElement = parser.parse(jsonString);
        HashMap<String, Object> map;
        if (jsonElement.isJsonObject()) {
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            map = createMapFromJsonObject(jsonObject);
        } else if (jsonElement.isJsonArray()) {
            JsonArray jsonArray = jsonElement.getAsJsonArray();
            map = createMapFromJsonArray(jsonArray);
        } else {
            // A primitive or JSON null lands here, and the unparsed input is stored, so the text
            // "\"ok\"" keeps its quotes.
            map = createMapFromNotJsonObject(jsonString);
        }
        return map;
    }

    private static HashMap<String, Object> createMapFromJsonObject(JsonObject jsonObject) {
        HashMap<String, Object> map = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
            String key = entry.getKey();
            JsonElement value = entry.getValue();
            map.put(key, JSONUtils.getValueFromJsonElement(value));
        }
        return map;
    }

    private static HashMap<String, Object> createMapFromJsonArray(JsonArray jsonArray) {
        HashMap<String, Object> map = new HashMap<>();
        // The whole array is converted as one value, so callers always look under "issues" for
        // array responses.
        map.put("issues", JSONUtils.getValueFromJsonElement(jsonArray));
        return map;
    }

    private static HashMap<String, Object> createMapFromNotJsonObject(String string) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("data", string);
        return map;
    }


    /**
     * Each non-null entry becomes "&key=value" in the map's iteration order, with values appended
     * through toString and never URL-encoded. For example, {a=1, b=[x, y]} with append false gives
     * "?a=1&b%5B%5D=x&b%5B%5D=y".
     */
    public static String queryStringFromDataDictionary(@NonNull Map<String, Object> dict, boolean append) {
        StringBuilder queryString = new StringBuilder();
        for (String key : dict.keySet()) {
            Object value = dict.get(key);
            if (value != null) {
                if (value instanceof List) {
                    // The elements must be Strings, because the loop casts each one as it reads
                    // it.
                    List<String> values = ((List<String>) value);
                    for (String arrayValue : values) {
                        queryString.append("&");
                        queryString.append(key);
                        queryString.append("%5B%5D"); // key + "[]"
                        queryString.append("=");
                        queryString.append(arrayValue);
                    }
                } else {
                    queryString.append("&");
                    queryString.append(key);
                    queryString.append("=");
                    queryString.append(value);
                }
            }
        }
        // Without the length check, an empty or all-null map would turn into a lone "?". With
        // append true, the leading "&" is kept so the result can follow an existing query.
        if (!append && queryString.length() > 0) {
            queryString.replace(0, 1, "?");
        }
        return queryString.toString();
    }
}

package com.ralvavan.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Null-safe walk through a Gson tree: each find step returns an explorer on the child, holding
 * null when the path does not exist, and the opt getters then give their default.
 */
public class JsonExplorer {

    private final JsonElement _currentJsonElement;

    public JsonExplorer(JsonElement element) {
        _currentJsonElement = element;
    }

    /**
     * Parses the text; a null or invalid text gives an explorer on nothing.
     */
    public JsonExplorer(String json) {
        this(parse(json));
    }

    private static JsonElement parse(String json) {
        if (json == null) {
            return null;
        }
        try {
            return new JsonParser().parse(json);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public JsonElement getCurrentJsonElement() {
        return _currentJsonElement;
    }

    /**
     * The element at the index of the current array.
     */
    public JsonExplorer find(int index) {
        JsonElement child = null;
        // A negative or out-of-range index, or a current element that is not an array, gives an
        // explorer on nothing instead of throwing.
        if (_currentJsonElement != null && _currentJsonElement.isJsonArray() && index >= 0 && index < _currentJsonElement.getAsJsonArray().size()) {
            child = _currentJsonElement.getAsJsonArray().get(index);
        }
        return new JsonExplorer(child);
    }

    /**
     * The member of the current object under the key, kept only when it is an array.
     */
    public JsonExplorer findArray(String key) {
        JsonElement child = null;
        if (_currentJsonElement != null && _currentJsonElement.isJsonObject()) {
            child = _currentJsonElement.getAsJsonObject().get(key);
        }
        // A member of another type is treated as absent.
        return new JsonExplorer(child != null && child.isJsonArray() ? child : null);
    }

    public String optString(String key, String defaultValue) {
        JsonElement value = primitive(key);
        // A number or boolean comes back as its text, e.g. 3 gives "3".
        return value != null ? value.getAsString() : defaultValue;
    }

    public boolean optBoolean(String key, boolean defaultValue) {
        JsonElement value = primitive(key);
        if (value == null) {
            return defaultValue;
        }
        // Payloads also carry flags as 0/1 or "true"/"false".
        if (value.getAsJsonPrimitive().isNumber()) {
            // getAsInt truncates, so 0.5 counts as false.
            return value.getAsInt() != 0;
        }
        // parseBoolean ignores case. "1" is also true; any other text is false.
        return Boolean.parseBoolean(value.getAsString()) || "1".equals(value.getAsString());
    }

    private JsonElement primitive(String key) {
        if (_currentJsonElement == null || !_currentJsonElement.isJsonObject()) {
            return null;
        }
        JsonObject object = _currentJsonElement.getAsJsonObject();
        JsonElement value = object.get(key);
        // JSON null, objects and arrays count as absent, so the opt getters return their default.
        return value != null && value.isJsonPrimitive() ? value : null;
    }
}

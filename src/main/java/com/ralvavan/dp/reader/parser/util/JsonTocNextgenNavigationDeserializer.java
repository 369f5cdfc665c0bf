/*
 * Gson deserializer that reads a navigation object as a map from key to JsonTocNextgenData. The
 * context parses each value, and the map is wrapped in a JsonTocNextgenNavigation through setTocs.
 */
package com.ralvavan.dp.reader.parser.util;

import com.ralvavan.dp.reader.model.json.tocnextgen.JsonTocNextgenData;
import com.ralvavan.dp.reader.model.json.tocnextgen.JsonTocNextgenNavigation;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

public class JsonTocNextgenNavigationDeserializer implements JsonDeserializer<JsonTocNextgenNavigation> {

    /**
     * The anonymous TypeToken subclass keeps the generic Map type that erasure would drop. It is
     * built once and shared.
     */
    private static final Type JSON_TOC_NEXTGEN_DATA_TYPE = new TypeToken<Map<String, JsonTocNextgenData>>(){}.getType();

    @Override
    public JsonTocNextgenNavigation deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Map<String, JsonTocNextgenData> result = context.deserialize(json, JSON_TOC_NEXTGEN_DATA_TYPE);

        JsonTocNextgenNavigation model = new JsonTocNextgenNavigation();
        model.setTocs(result);

        return model;
    }
}

/*
 * Turns a JSON string into annotation data. It returns an AmazonData only when the top-level
 * object has a non-null "amazon-dynamo" entry, and null otherwise.
 */
package com.ralvavan.dp.connection.annotation.model;

import android.text.TextUtils;

import com.ralvavan.utils.JSONUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

public class AnnotationDataFactory
{
    public static AnnotationData createAnnotationData(String stringMap)
    {
        AmazonData rst = null;

        // An empty or null string, or the literal text "null", skips parsing and yields null.
        if(!TextUtils.isEmpty(stringMap) && !stringMap.equals("null"))
        {
            JsonElement jsonElement = new JsonParser().parse(stringMap);
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            Map<String, Object> metadatas = JSONUtils.createMapFromJsonObject(jsonObject);

            // The nested value is cast to HashMap, which throws ClassCastException if the entry is
            // any other type.
            if(metadatas != null && metadatas.get("amazon-dynamo") != null)
                rst = new AmazonData((HashMap) metadatas.get("amazon-dynamo"));
        }
        return rst;
    }
}

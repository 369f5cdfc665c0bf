package com.ralvavan.dp.reader.model.json.translation;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The frame of a translated bubble: its position and size in the spread. Only the keys present are
 * read; absent ones stay 0.
 */
public class TranslationFrame {

    /**
     * Each stays 0 when its key is absent, so a frame without width or height has no size.
     */
    private double x;
    private double y;
    private double width;
    private double height;

    /**
     * Throws if the element is not an object or a present value is not a number.
     */
    public TranslationFrame(JsonElement jElem) {
        // Throws IllegalStateException when the element is not a JSON object.
        JsonObject jObject = jElem.getAsJsonObject();

        if (jObject.has("x")) {
            // A key present with an explicit null still passes has(), and getAsDouble then throws.
            x = jObject.get("x").getAsDouble();
        }
        if (jObject.has("y")) {
            y = jObject.get("y").getAsDouble();
        }
        if (jObject.has("width")) {
            width = jObject.get("width").getAsDouble();
        }
        if (jObject.has("height")) {
            height = jObject.get("height").getAsDouble();
        }
    }
}

/*
 * One translated speech bubble, holding an id, its text, a text style and a frame. It is built
 * either empty for use with the setters or straight from a JSON object by the spread deserializer.
 */
package com.ralvavan.dp.reader.model.json.translation;

import com.ralvavan.dp.reader.model.json.global.JSONTextStyle;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class TranslationBubble {
    private static final String LOG_TAG = "TranslationBubble";

    private String id;
    private String text;
    private JSONTextStyle textStyle;
    private TranslationFrame frame;

    public TranslationBubble() {
        id = null;
        text = null;
        textStyle = null;
        frame = null;
    }

    /**
     * Reads only the keys that are present, so any missing key leaves its field null. The element
     * must be a JSON object, and an id or text that is JSON null or an object makes getAsString
     * throw.
     */
    public TranslationBubble(JsonElement jElem) {
        JsonObject jObject = jElem.getAsJsonObject();

        if (jObject.has("id")) {
            id = jObject.get("id").getAsString();
        }

        if (jObject.has("text")) {
            text = jObject.get("text").getAsString();
        }

        if (jObject.has("textStyle")) {
            // Style and frame parsing are handed to their own JSON constructors, which receive the
            // raw element.
            textStyle = new JSONTextStyle(jObject.get("textStyle"));
        }

        if (jObject.has("frame")) {
            frame = new TranslationFrame(jObject.get("frame"));
        }
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public JSONTextStyle getTextStyle() {
        return textStyle;
    }

    public void setTextStyle(JSONTextStyle JSONTextStyle) {
        this.textStyle = JSONTextStyle;
    }

    public TranslationFrame getFrame() {
        return frame;
    }

    public void setFrame(TranslationFrame frame) {
        this.frame = frame;
    }
}

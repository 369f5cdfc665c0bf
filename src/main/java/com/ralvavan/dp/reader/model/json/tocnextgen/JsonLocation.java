package com.ralvavan.dp.reader.model.json.tocnextgen;

/**
 * A location of a table of contents entry as read from JSON: its type (as ReaderLocation names
 * them, e.g. "page" or "anchor") and its value in that reader.
 */
public class JsonLocation {

    /**
     * Each stays null when its key is missing from the JSON.
     */
    private String type;
    private String location;

    public String getType() {
        return type;
    }

    public String getLocation() {
        return location;
    }
}

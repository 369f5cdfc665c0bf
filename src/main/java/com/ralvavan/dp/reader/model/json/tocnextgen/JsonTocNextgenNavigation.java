/*
 * Holds the named tables of contents, each key mapping to a reader type and its top-level entries.
 */
package com.ralvavan.dp.reader.model.json.tocnextgen;

import java.util.Map;

public class JsonTocNextgenNavigation {

    private Map<String, JsonTocNextgenData> tocs;

    public Map<String, JsonTocNextgenData> getTocs() {
        return tocs;
    }

    public void setTocs(Map<String, JsonTocNextgenData> tocs) {
        this.tocs = tocs;
    }
}

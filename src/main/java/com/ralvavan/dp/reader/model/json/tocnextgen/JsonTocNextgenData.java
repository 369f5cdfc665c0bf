/*
 * One named table of contents: a reader type string and the list of top-level entries, each of
 * which may hold its own nested entries.
 */
package com.ralvavan.dp.reader.model.json.tocnextgen;

import java.util.List;

public class JsonTocNextgenData {

    private String reader_type;
    private List<JsonTocNextgenContent> content;

    public String getReader_type() {
        return reader_type;
    }

    public void setReader_type(String reader_type) {
        this.reader_type = reader_type;
    }

    public List<JsonTocNextgenContent> getContent() {
        return content;
    }

    public void setContent(List<JsonTocNextgenContent> content) {
        this.content = content;
    }
}

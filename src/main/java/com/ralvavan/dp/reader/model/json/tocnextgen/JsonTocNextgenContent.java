/*
 * One node of a table-of-contents tree, with a TOC id, display strings, a default location,
 * further locations and a child list of the same type, so entries nest to any depth. Equality and
 * hashing look only at the TOC id, so nodes sharing an id count as one in sets and as the same key
 * in maps.
 */
package com.ralvavan.dp.reader.model.json.tocnextgen;

import java.util.List;
import java.util.Objects;

public class JsonTocNextgenContent {

    private String toc_id;
    private String title;
    private String subTitle;
    private String preview;
    private String author;

    private JsonLocation default_location;

    private List<JsonLocation> locations;
    /**
     * Child entries of this node, so a walk over the whole tree recurses through this list; it is
     * null until set.
     */
    private List<JsonTocNextgenContent> content;

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public JsonLocation getDefault_location() {
        return default_location;
    }

    public void setDefault_location(JsonLocation default_location) {
        this.default_location = default_location;
    }

    public String getTocId() {
        return toc_id;
    }

    public void setTocId(String toc_id) {
        this.toc_id = toc_id;
    }

    public List<JsonLocation> getLocations() {
        return locations;
    }

    public void setLocations(List<JsonLocation> locations) {
        this.locations = locations;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<JsonTocNextgenContent> getContent() {
        return content;
    }

    public void setContent(List<JsonTocNextgenContent> content) {
        this.content = content;
    }

    /**
     * Entries with the same toc_id are equal even when their titles, locations or children differ,
     * and two entries whose toc_id are both null are equal too.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        JsonTocNextgenContent that = (JsonTocNextgenContent) o;
        return Objects.equals(toc_id, that.toc_id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(toc_id);
    }
}

package com.ralvavan.dp.reader.model.json.paneling;

/**
 * One bubble of a paneling panel, filled by Gson. Its kind "point" marks an annotation point (x, y
 * only); any other kind is a shot with its frame, both relative to the panel.
 */
public class PanelingBubble {

    private String id;
    private String kind;

    /**
     * Relative to the panel. For a "point" bubble only x and y apply.
     */
    public double x;
    public double y;
    public double width;
    public double height;

    public String getId() {
        return id;
    }

    public String getKind() {
        return kind;
    }
}

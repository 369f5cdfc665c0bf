package com.ralvavan.dp.reader.model.json.paneling;

import java.util.Map;

/**
 * One panel of a paneling spread, filled by Gson: its frame in the spread (fractions of the spread's
 * size) and its bubbles keyed by bubble id.
 */
public class PanelingPanel {

    private String id;

    /**
     * Fractions of the spread's size: x 0.5 and width 0.25 start the panel at half the spread's
     * width, a quarter of it wide.
     */
    public double x;
    public double y;
    public double width;
    public double height;

    private Map<String, PanelingBubble> bubbles;

    public String getId() {
        return id;
    }

    /**
     * Null when the JSON has no bubbles key.
     */
    public Map<String, PanelingBubble> getBubbles() {
        return bubbles;
    }

    @Override
    public String toString() {
        return "PanelingPanel " + id + " (" + x + ", " + y + ", " + width + ", " + height + ")";
    }
}

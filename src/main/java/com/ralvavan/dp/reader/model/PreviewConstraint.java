package com.ralvavan.dp.reader.model;

/**
 * Preview resizing constraint class Allows the definition of a target size (width/height) and orientation to finally resize a bitmap and keep aspect ratio
 * 
 */
public class PreviewConstraint {
    /**
     * Values for orientation; orientation defaults to width-constrained (1) until the constructor
     * sets it.
     */
    public static int PREVIEW_CONSTRAINT_WIDTH = 1;
    public static int PREVIEW_CONSTRAINT_HEIGHT = 0;
    public static int PREVIEW_CONSTRAINT_WIDTH_AND_HEIGHT = 2;

    public int orientation = 1;
    public boolean exactly = true;
    public int size;

    public PreviewConstraint(int o, int s, boolean exact) {
        this.size = s;
        this.orientation = o;
        this.exactly = exact;
    }
}

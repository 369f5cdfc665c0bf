package com.ralvavan.dp.reader.engine.navigation;

/**
 * The direction in which an image scrolls when snapping back into its bounds.
 */
public enum SnapDirectionType {

    /**
     * if image scroll to left.
     */
    LEFT,

    /**
     * if image scroll to right.
     */
    RIGHT,

    /**
     * if image scroll to top.
     */
    TOP,

    /**
     * if image scroll to bottom.
     */
    BOTTOM,

    /**
     * default value if image is not in boundaries.
     */
    NONE
}

package com.ralvavan.dp.reader.glasspane;

/**
 * Integer codes identifying glasspane buttons and button groups; values 2 and 7 to 9 are left
 * unassigned.
 */
public abstract class ButtonCode {

    public static final int NONE = 0;
    public static final int ALL = 1;
    /** Button previous part of icon */
    public static final int PREVIOUS = 3;
    /** Button next part of icon */
    public static final int NEXT = 4;
    /** Button first part of icon */
    public static final int FIRST = 5;
    /** Button last part of icon */
    public static final int LAST = 6;
    /** The decreaseZoom button */
    public static final int DECREASE_ZOOM = 10;
    /** the increaseZoom button */
    public static final int INCREASE_ZOOM = 11;
    /** the reflow mode button */
    public static final int REFLOW_MODE = 20;
}

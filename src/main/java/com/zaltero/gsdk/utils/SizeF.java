package com.zaltero.gsdk.utils;

/**
 * A size in PDF units, such as a page's; the native calls fill the fields.
 */
public class SizeF {

    /**
     * No setters; only the native calls fill these, and they are 0 until then.
     */
    private float mWidth = 0;
    private float mHeight = 0;

    public float getWidth() {
        return mWidth;
    }

    public float getHeight() {
        return mHeight;
    }
}

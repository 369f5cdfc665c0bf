package com.zaltero.gsdk.utils;

/**
 * An integer size in pixels, such as an image's; the native calls fill the fields.
 */
public class Size {

    /**
     * 0 until a native call or a setter fills them.
     */
    private int mWidth = 0;
    private int mHeight = 0;

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        mHeight = height;
    }
}

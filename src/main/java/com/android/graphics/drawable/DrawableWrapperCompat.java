package com.android.graphics.drawable;

import android.graphics.drawable.Drawable;
import android.support.v7.graphics.drawable.DrawableWrapper;

/**
 * A drawable that draws, sizes and forwards state, level and callbacks to the drawable it wraps;
 * subclasses change how it is drawn.
 */
public class DrawableWrapperCompat extends DrawableWrapper {

    public DrawableWrapperCompat(Drawable drawable) {
        super(drawable);
    }

    /**
     * Gives the drawable being wrapped, as passed to the constructor or set later on the wrapper.
     */
    public Drawable getDrawable() {
        return getWrappedDrawable();
    }
}

/*
 * Returns a tinted wrapper of a drawable, or null for null input.
 */
package com.ralvavan.framework.utils.graphics.drawable;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.v4.graphics.drawable.DrawableCompat;

public class DrawableUtils {

    public static Drawable changeTint(Drawable source, @ColorInt int tintColor) {

        if (source != null) {

            // Use the returned wrapper, not source. SRC_ATOP keeps the source alpha while the tint
            // color replaces its colors.
            Drawable wrapped = DrawableCompat.wrap(source);
            DrawableCompat.setTintMode(wrapped, PorterDuff.Mode.SRC_ATOP);
            DrawableCompat.setTint(wrapped, tintColor);
            return wrapped;
        }

        return null;
    }
}

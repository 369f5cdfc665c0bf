/*
 * Tints a SwitchCompat's thumb and track with two-state color lists, using fixed colors when
 * unchecked and the caller's colors when checked. Each drawable is wrapped, tinted and set back on
 * the switch.
 */
package com.ralvavan.framework.utils.view;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.SwitchCompat;

public class SwitchUtils {
    public static void setCheckBoxColors(SwitchCompat v, @ColorInt int onColor, @ColorInt int onThumb) {
        // Each entry names one state, one negated and one plain, so exactly one matches any state
        // of the switch.
        int[][] states = new int[][] {
                new int[] { -android.R.attr.state_checked },
                new int[] { android.R.attr.state_checked }
        };
        // Index i of each color array pairs with states[i]: the fixed value for unchecked, the
        // caller's color for checked.
        int[] thumbColor = new int[] {
                0xffdddddd,
                onThumb
        };
        int[] trackColor = new int[] {
                0xff999999,
                onColor
        };


        {
            // The wrapper, not the original drawable, must be set back on the switch for the tint
            // to show.
            Drawable thumbDrawable = DrawableCompat.wrap(v.getThumbDrawable());
            DrawableCompat.setTintList(thumbDrawable, new ColorStateList(states, thumbColor));
            v.setThumbDrawable(thumbDrawable);
        }
        {
            Drawable trackDrawable = DrawableCompat.wrap(v.getTrackDrawable());
            DrawableCompat.setTintList(trackDrawable, new ColorStateList(states, trackColor));
            v.setTrackDrawable(trackDrawable);
        }
    }
}

package com.ralvavan.framework.utils.view;

import android.content.res.ColorStateList;
import android.support.annotation.ColorInt;
import android.support.v4.widget.CompoundButtonCompat;
import android.widget.CompoundButton;

public class ButtonUtils {

    /**
     * Tints the check box: checkedColor when checked, uncheckedColor otherwise.
     */
    public static void setCheckBoxColors(CompoundButton v, @ColorInt int checkedColor, @ColorInt int uncheckedColor) {
        // Unchecked comes first and checked second; colours are matched by index.
        int[][] states = new int[][] {
                new int[] { -android.R.attr.state_checked },
                new int[] { android.R.attr.state_checked }
        };
        // ColorStateList uses the first entry whose states match, and the negative id matches "not
        // checked", so every state gets one of the two colours.
        CompoundButtonCompat.setButtonTintList(v, new ColorStateList(states, new int[] { uncheckedColor, checkedColor }));
    }
}

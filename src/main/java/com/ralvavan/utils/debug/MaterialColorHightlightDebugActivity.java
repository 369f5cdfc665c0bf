/*
 * Builds a scrolling list in code, with no layout file, holding one row for each attribute in a
 * fixed set. Each row is painted in the colour the theme gives that attribute, with its hex value
 * shown. When the attribute is not a colour, the row only says so.
 */
package com.ralvavan.utils.debug;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralvavan.framework.utils.view.Pixels;

/**
 * Debug screen showing the material colours of the current theme, each as a swatch with its name
 * and value, to check the app's colour set-up.
 */
public class MaterialColorHightlightDebugActivity extends Activity
{
    private static final int[] COLOR_ATTRS = {android.R.attr.colorPrimary, android.R.attr.colorPrimaryDark,
            android.R.attr.colorAccent, android.R.attr.colorControlNormal, android.R.attr.colorControlHighlight,
            android.R.attr.textColorPrimary, android.R.attr.textColorSecondary, android.R.attr.colorBackground};

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        // One TypedValue is reused for every attribute, since each resolveAttribute call
        // overwrites it.
        TypedValue value = new TypedValue();
        for (int attr : COLOR_ATTRS)
        {
            TextView row = new TextView(this);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setMinHeight(Pixels.convertDipsToPixels(48));
            row.setPadding(Pixels.convertDipsToPixels(16), 0, 0, 0);
            String name = getResources().getResourceEntryName(attr);
            // Passing true follows references down to the final value. Only the colour-int types
            // hold an ARGB colour in data; any other type takes the else branch.
            if (getTheme().resolveAttribute(attr, value, true) && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT)
            {
                row.setBackgroundColor(value.data);
                // The text takes the opposite lightness so it stays readable on the swatch.
                row.setTextColor(isDark(value.data) ? 0xffffffff : 0xff000000);
                row.setText(name + "  #" + Integer.toHexString(value.data));
            }
            else
            {
                row.setText(name + "  (not a colour in this theme)");
            }
            list.addView(row);
        }

        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(list);
        setContentView(scrollView);
    }

    /**
     * Computes brightness from 0 to 255, weighting red, green and blue by 299, 587 and 114 per
     * thousand, and ignores alpha. For example, 0xff3f51b5 gives (63*299+81*587+181*114)/1000 =
     * 87, which is below 128, so it counts as dark.
     */
    private static boolean isDark(int color)
    {
        int r = (color >> 16) & 0xff;
        int g = (color >> 8) & 0xff;
        int b = color & 0xff;
        return (r * 299 + g * 587 + b * 114) / 1000 < 128;
    }
}

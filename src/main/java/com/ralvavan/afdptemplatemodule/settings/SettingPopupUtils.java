/*
 * Shows a view in an alert dialog and then sizes the shown dialog's window. The width is 400 dips
 * by default, or the fixed width when that is positive. On screens no wider than that, the width
 * drops to 90% of the screen width. The height is fixed when positive; otherwise it wraps the
 * content.
 */
package com.ralvavan.afdptemplatemodule.settings;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.app.AlertDialog;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ralvavan.framework.utils.view.Pixels;

public class SettingPopupUtils {

    private static final int DEFAULT_DIPS_WIDTH = 400;

    public static void createDialogFragment(View view, int fixedWidthDips, int fixedHeightDips)
    {
        int width = Pixels.convertDipsToPixels(DEFAULT_DIPS_WIDTH);
        if(fixedWidthDips > 0)
        {
            width = Pixels.convertDipsToPixels(fixedWidthDips);
        }

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(view.getContext());
        alertBuilder.setView(view);
        AlertDialog alertDialog = alertBuilder.show();

        WindowManager wm = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int measuredWidth = size.x;

        // Example: at density 2, 400 dips is 800 px. On a screen 720 px wide, 720 <= 800, so the
        // width becomes 648 px.
        if(measuredWidth <= width)
        {
            width = (int)(measuredWidth * 0.9);
        }

        // A height of zero or less means the dialog takes the height of its content.
        if(fixedHeightDips > 0)
        {
            alertDialog.getWindow().setLayout(width, Pixels.convertDipsToPixels(fixedHeightDips));
        }
        else
        {
            alertDialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }


    }
}

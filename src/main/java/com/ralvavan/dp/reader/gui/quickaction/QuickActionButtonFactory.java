/*
 * Builds an image-backed toggle button from a QuickActionButtonDescription, for use inside a
 * RelativeLayout. Size and offsets go through Pixels.convertDipsToPixels, and the alignment picks
 * which parent edges the button is pinned to. The two image paths become the checked and unchecked
 * backgrounds. The layout rules only take effect when the returned button is added to a
 * RelativeLayout parent.
 */
package com.ralvavan.dp.reader.gui.quickaction;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.RelativeLayout;

import com.ralvavan.dp.reader.model.gui.QuickActionButtonDescription;
import com.ralvavan.framework.utils.view.Pixels;

public class QuickActionButtonFactory
{

    public static QuickActionButtonView create(Context context, QuickActionButtonDescription description)
    {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Pixels.convertDipsToPixels(description.getWidth()),
                Pixels.convertDipsToPixels(description.getHeight()));
        final int marginX = Pixels.convertDipsToPixels(description.getX());
        final int marginY = Pixels.convertDipsToPixels(description.getY());
        // The x offset becomes the margin on the pinned horizontal side and y on the pinned
        // vertical side, so BOTTOM_RIGHT with x=10, y=20 gives right 10, bottom 20. Top and left
        // need no rule because they are RelativeLayout defaults.
        switch (description.getAlignment())
        {
        case TOP_LEFT:
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.setMargins(marginX, marginY, 0, 0);
            break;
        case TOP_RIGHT:
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.setMargins(0, marginY, marginX, 0);
            break;
        case BOTTOM_RIGHT:
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.setMargins(0, 0, marginX, marginY);
            break;
        case BOTTOM_LEFT:
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.setMargins(marginX, 0, 0, marginY);
            break;
        }

        final QuickActionButtonView button = new QuickActionButtonView(context);
        Drawable on = new BitmapDrawable(context.getResources(), description.getCheckedImagePath());
        Drawable off = new BitmapDrawable(context.getResources(), description.getUncheckedImagePath());
        StateListDrawable selectorDrawable = new StateListDrawable();
        selectorDrawable.addState(new int[] { android.R.attr.state_checked }, on);
        // The empty state set matches every state, so it must follow the checked entry;
        // StateListDrawable uses the first match.
        selectorDrawable.addState(new int[] {}, off);
        // Empty texts stop ToggleButton drawing its label over the images.
        button.setTextOff("");
        button.setTextOn("");
        button.setBackgroundDrawable(selectorDrawable);
        button.setLayoutParams(layoutParams);

        button.setEnabled(true);

        return button;
    }

}

/*
 * Move-in effect: the negative-side page is pinned by a counter-translation, while the
 * positive-side page keeps translation 0 and so travels with the pager. With fading on, fadePage
 * gives the positive-side page alpha 1 - position and every other page alpha 1.
 */
package com.ralvavan.dp.reader.widget.pager.pagetransformer;

import android.view.View;

public class MoveInPageTransformer extends AdjustablePageTransformer {

    @Override
    protected void transformPageVertical(View page, float position) {
        final int pageHeight = page.getHeight();

        if (position <= -1 || position >= 1 || position == 0) {
            resetView(page);
        } else if (position <= 0) {
            page.setAlpha(1);
            page.setTranslationY(pageHeight * -position);
        } else if (position <= 1) {
            page.setAlpha(1);
            page.setTranslationY(0);
        }
    }

    @Override
    protected void transformPageHorizontal(View page, float position) {
        final int pageWidth = page.getWidth();

        if (position <= -1 || position >= 1 || position == 0) {
            resetView(page);
        } else if (position <= 0) {
            // The horizontal branch resets first, clearing every other property before pinning;
            // the vertical branch sets only alpha and translation.
            resetView(page);
            page.setTranslationX(pageWidth * -position);
        } else if (position <= 1) {
            page.setAlpha(1);
            page.setTranslationX(0);
        }
    }

    @Override
    protected void fadePage(View page, float position) {
        // Example: position 0.3 gives alpha 0.7, while position 0, negative positions and ±1 get
        // alpha 1.
        if (position > 0 && position < 1) {
            page.setAlpha(1 - position);
        } else {
            page.setAlpha(1);
        }
    }
}

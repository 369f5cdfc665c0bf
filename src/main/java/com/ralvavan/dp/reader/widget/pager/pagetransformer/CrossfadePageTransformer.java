/*
 * Cross-fade effect: each page within one page of the centre is held in place by translating it
 * back by its own offset and is faded by 1 - position. Pages beyond ±1, or exactly centred, are
 * reset, and because fadePage is empty, setUseFade has no effect here.
 */
package com.ralvavan.dp.reader.widget.pager.pagetransformer;

import android.view.View;

public class CrossfadePageTransformer extends AdjustablePageTransformer {
    @Override
    protected void transformPageVertical(View page, float position) {
        final int pageHeight = page.getHeight();

        // Positions of exactly ±1 still take the animated branch, which gives alpha 0 at position
        // 1.
        if (position < -1 || position > 1 || position == 0) {
            resetView(page);
        } else {
            page.setTranslationY(pageHeight * -position);
            if (position <= 1) {
                page.setAlpha(1 - position);
            }
        }
    }

    @Override
    protected void transformPageHorizontal(View page, float position) {
        final int pageWidth = page.getWidth();

        if (position < -1 || position > 1 || position == 0) {
            resetView(page);
        } else {
            // Example: position 0.25 on a 1000-pixel-wide page gives translationX -250 and alpha
            // 0.75, cancelling the ViewPager offset while the page fades.
            page.setTranslationX(pageWidth * -position);
            if (position <= 1) {
                page.setAlpha(1 - position);
            }
        }
    }


    @Override
    protected void fadePage(View page, float position) {
    }
}

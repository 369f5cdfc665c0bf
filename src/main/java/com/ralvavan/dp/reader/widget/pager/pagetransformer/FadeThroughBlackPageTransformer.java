/*
 * Fade-through-black effect: pages within one page of the centre are pinned by a
 * counter-translation and faded twice as fast as their offset, so each reaches alpha 0 at half a
 * page away. Pages beyond ±1, and the exact centre, are reset, and fadePage is empty.
 */
package com.ralvavan.dp.reader.widget.pager.pagetransformer;

import android.view.View;

public class FadeThroughBlackPageTransformer extends AdjustablePageTransformer {

    /**
     * Alpha slope: a value of 2 makes alpha reach 0 at |position| 0.5; for example, -0.25 gives 2
     * * -0.25 + 1 = 0.5.
     */
    private static float FADE_RATE = 2F;

    @Override
    protected void transformPageVertical(View page, float position) {
        final int pageHeight = page.getHeight();

        if (position < -1 || position > 1 || position == 0) {
            resetView(page);
        } else {
            page.setTranslationY(pageHeight * -position);
            if (position <= 0) {
                page.setAlpha(FADE_RATE * position + 1);
            } else if (position <= 1) {
                // Mirror of the negative side: 0.25 gives 1 - 0.5 = 0.5, and past 0.5 the value
                // drops below 0.
                page.setAlpha(1 - FADE_RATE * position);
            }
        }
    }

    @Override
    protected void transformPageHorizontal(View page, float position) {
        final int pageWidth = page.getWidth();

        if (position < -1 || position > 1 || position == 0) {
            resetView(page);
        } else {
            page.setTranslationX(pageWidth * -position);
            if (position <= 0) {
                page.setAlpha(FADE_RATE * position + 1);
            } else if (position <= 1) {
                page.setAlpha(1 - FADE_RATE * position);
            }
        }
    }

    @Override
    protected void fadePage(View page, float position) {
    }

}

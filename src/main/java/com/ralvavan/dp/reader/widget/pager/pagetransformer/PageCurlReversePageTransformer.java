/*
 * Reverse page-curl effect: the negative-side page is pinned with no rotation, while the
 * positive-side page keeps moving with the pager and turns toward edge-on. No alpha or Z is set,
 * and positions at or beyond ±1, and exactly 0, are reset.
 */
package com.ralvavan.dp.reader.widget.pager.pagetransformer;

import android.view.View;

public class PageCurlReversePageTransformer extends AdjustablePageTransformer {

    public PageCurlReversePageTransformer(){
        // Marks the effect as rotating for getUseRotation.
        _useRotation = true;
    }

    @Override
    protected void transformPageVertical(View page, float position) {
        final int pageHeight = page.getHeight();

        if (position <= -1 || position >= 1 || position == 0) {
            resetView(page);
        } else if (position <= 0) {
            // Pins the page: position -0.25 on an 800-pixel page gives translationY 200.
            page.setTranslationY(pageHeight * -position);
            page.setRotationX(0);
        } else if (position <= 1) {
            // Vertical turn: position 0.5 gives rotationX -45, nearing -90 as position nears 1.
            page.setRotationX(-90 * position);
        }
    }

    @Override
    protected void transformPageHorizontal(View page, float position) {
        final int pageWidth = page.getWidth();

        if (position <= -1 || position >= 1 || position == 0) {
            resetView(page);
        } else if (position <= 0) {
            page.setRotationY(0);
            page.setTranslationX(pageWidth * -position);
        } else if (position <= 1) {
            // The horizontal turn has the opposite sign: position 0.5 gives rotationY 45.
            page.setRotationY(90 * position);
        }
    }

    @Override
    protected void fadePage(View page, float position) {
    }

}

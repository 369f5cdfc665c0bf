/*
 * Flip effect: only a page within half a page of the centre is shown, pinned in place and turned
 * by 180 degrees per page of offset about the axis across the paging direction. Pages between half
 * a page and one page away are hidden with alpha 0, and pages at or beyond ±1, or exactly centred,
 * are reset.
 */
package com.ralvavan.dp.reader.widget.pager.pagetransformer;

import android.view.View;

public class FlipPageTransformer extends AdjustablePageTransformer {

    public FlipPageTransformer() {
        // Marks the effect as rotating, which getUseRotation reports.
        _useRotation = true;
    }

    @Override
    protected void transformPageVertical(View page, float position) {
        final int pageHeight = page.getHeight();

        if (position <= -1 || position >= 1 || position == 0) {
            resetView(page);
        } else if (position <= -0.5f) {
            page.setAlpha(0);

        } else if (position <= 0.5f) {
            page.setAlpha(1);
            page.setTranslationY(pageHeight * -position);
            // Vertical turns use -position, so position 0.25 gives rotationX -45.
            page.setRotationX(180 * -position);

        } else {
            page.setAlpha(0);

        }
    }

    @Override
    protected void transformPageHorizontal(View page, float position) {
        final int pageWidth = page.getWidth();

        if (position <= -1 || position >= 1 || position == 0) {
            resetView(page);
        } else if (position <= -0.5f) {
            page.setAlpha(0);

        } else if (position <= 0.5f) {
            page.setAlpha(1);
            page.setTranslationX(pageWidth * -position);
            // Horizontal turns use +position, so position 0.25 on a 1000-pixel-wide page gives
            // rotationY 45 and translationX -250.
            page.setRotationY(180 * position);
        } else {

            page.setAlpha(0);
        }
    }

    @Override
    protected void fadePage(View page, float position) {
    }

}

/*
 * Push effect: pages are left to move with the pager. The horizontal step only resets pages at the
 * centre or at or beyond ±1, and the vertical step only sets alpha 1 at the centre. With fading
 * on, pages strictly between -1 and 1 dim with distance, down to MIN_ALPHA.
 */
package com.ralvavan.dp.reader.widget.pager.pagetransformer;

import android.view.View;

public class PushPageTransformer extends AdjustablePageTransformer {

    /**
     * Lower bound of the fade: position 0.3 gives alpha 0.7, but 0.8 gives max(0.2, 0.5) = 0.5.
     */
    protected static float MIN_ALPHA = (float) .5;

    @Override
    protected void transformPageVertical(View page, float position) {
        // Vertical pages get no reset, so only alpha is restored, and only at the exact centre.
        if (position == 0) {
            page.setAlpha(1);
        }
    }

    @Override
    protected void transformPageHorizontal(View page, float position) {
        if (position == 0 || position <= -1 || position >= 1) {
            resetView(page);
        }
    }

    @Override
    protected void fadePage(View page, float position) {
        if (position == 0 || position <= -1 || position >= 1) {
            page.setAlpha(1);
        } else {
            float alpha = Math.max(1 - Math.abs(position), MIN_ALPHA);
            page.setAlpha(alpha);
        }
    }

}

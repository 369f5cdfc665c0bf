/*
 * Dissolve effect: each page strictly between -1 and 1, other than the centred one, is pinned by a
 * counter-translation, and the API level decides which of the two overlapping pages fades. From
 * API 21 the negative-side page fades by 1 + position and is raised with translationZ 1 above the
 * opaque positive-side page. Below API 21 the negative-side page stays opaque and the
 * positive-side page fades by 1 - position instead. Positions at or beyond ±1, and exactly 0, are
 * reset.
 */
package com.ralvavan.dp.reader.widget.pager.pagetransformer;

import android.os.Build;
import android.view.View;

public class DissolvePageTransformer extends AdjustablePageTransformer {
    @SuppressWarnings("deprecation")
    @Override
    protected void transformPageVertical(View page, float position) {
        final int pageHeight = page.getHeight();

        if (position <= -1 || position >= 1 || position == 0) {
            resetView(page);
        } else {
            // Example: position -0.25 on a 1000-pixel-high page gives translationY 250; from API
            // 21 the same page gets alpha 0.75.
            page.setTranslationY(pageHeight * -position);

            if (position < 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    page.setAlpha(1 + position);
                    // The raised Z keeps the fading page drawn over the other one, so the page
                    // beneath shows through as it fades.
                    page.setTranslationZ(1);
                } else {
                    page.setAlpha(1);
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    page.setTranslationZ(0);
                    page.setAlpha(1);
                } else {
                    // Without Z ordering, this side fades instead; for example, position 0.25
                    // gives alpha 0.75.
                    page.setAlpha(1 - position);
                }
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void transformPageHorizontal(View page, float position) {

        final int pageWidth = page.getWidth();
        if (position <= -1 || position >= 1 || position == 0) {
            resetView(page);
        } else {
            page.setTranslationX(pageWidth * -position);

            if (position < 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    page.setAlpha(1 + position);
                    page.setTranslationZ(1);
                } else {
                    page.setAlpha(1);
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    page.setTranslationZ(0);
                    page.setAlpha(1);
                } else {
                    page.setAlpha(1 - position);
                }
            }
        }
    }

    /**
     * Empty, so setUseFade changes nothing for this effect.
     */
    @Override
    protected void fadePage(View page, float position) {
    }
}

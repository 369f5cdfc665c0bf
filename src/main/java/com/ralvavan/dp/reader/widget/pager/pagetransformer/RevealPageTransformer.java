/*
 * Reveal effect: the positive-side page is pinned in place while the negative-side page moves away
 * with the pager. From API 21 the moving page is raised with translationZ 1, so it is drawn over
 * the pinned page; below API 21 the pinned page fades by 1 - position instead. With fading on, the
 * moving page also dims toward MIN_ALPHA.
 */
package com.ralvavan.dp.reader.widget.pager.pagetransformer;

import android.os.Build;
import android.view.View;

public class RevealPageTransformer extends AdjustablePageTransformer {

    /**
     * Floor for the moving page's fade: position -0.3 gives 0.7, and -0.8 gives max(0.2, 0.5) =
     * 0.5.
     */
    protected static float MIN_ALPHA = (float) .5;

    @SuppressWarnings("deprecation")
    @Override
    protected void transformPageVertical(View page, float position) {
        final int pageHeight = page.getHeight();
        if (position <= -1 || position >= 1 || position == 0) {
            resetView(page);
        } else if (position > 0) {
            // Pins the page: position 0.25 on an 800-pixel page gives translationY -200.
            page.setTranslationY(pageHeight * -position);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                page.setAlpha(1 - position);
            }
        } else {
            // There is no translation here, so this page moves with the pager; from API 21 its Z
            // keeps it above the page being revealed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                page.setTranslationZ(1);
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void transformPageHorizontal(View page, float position) {
        final int pageWidth = page.getWidth();

        if (position <= -1 || position >= 1 || position == 0) {
            resetView(page);
        } else if (position > 0) {
            page.setTranslationX(pageWidth * -position);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                page.setAlpha(1 - position);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                page.setTranslationZ(1);
            }
        }

    }

    @Override
    protected void fadePage(View page, float position) {
        // The fade applies only to the negative side; positive-side pages keep whatever alpha the
        // transform set.
        if (position >= 1 || position <= -1 || position == 0) {
            page.setAlpha(1);
        } else if (position > -1 && position < 0) {
            float alpha = Math.max(1 + position, MIN_ALPHA);
            page.setAlpha(alpha);
        }
    }
}

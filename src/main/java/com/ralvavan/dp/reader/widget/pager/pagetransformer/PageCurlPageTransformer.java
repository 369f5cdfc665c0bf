/*
 * Page-curl effect: the negative-side page keeps moving with the pager while it turns toward
 * edge-on about the axis across the paging direction, and the positive-side page is pinned in
 * place. From API 21 the turning page is raised with translationZ 1, so it is drawn over the
 * pinned page at Z 0. Below API 21 the pinned page fades by 1 - position instead. Positions at or
 * beyond ±1, and exactly 0, are reset.
 */
package com.ralvavan.dp.reader.widget.pager.pagetransformer;

import android.os.Build;
import android.view.View;

public class PageCurlPageTransformer extends AdjustablePageTransformer {

    /**
     * Marks the effect as rotating for getUseRotation.
     */
    public PageCurlPageTransformer(){
        _useRotation = true;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void transformPageVertical(View page, float position) {

        final int pageHeight = page.getHeight();

        if (position <= -1 || position >= 1 || position == 0) {
            resetView(page);

        } else if (position <= 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                page.setTranslationZ(1);
            }
            page.setAlpha(1);
            // 90 - 90 * (1 + position) equals -90 * position: position -0.5 gives rotationX 45,
            // and the angle nears 90 as position nears -1.
            page.setRotationX(90 - 90f * (1 + position));

        } else if (position <= 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                page.setTranslationZ(0);
            } else {
                // Below API 21 there is no Z to order the pages, so the pinned page fades instead;
                // position 0.25 gives alpha 0.75.
                page.setAlpha(1 - position);
            }
            page.setRotationX(0);
            // Pins the page: position 0.25 on an 800-pixel page gives translationY -200.
            page.setTranslationY(pageHeight * -position);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void transformPageHorizontal(View page, float position) {
        final int pageWidth = page.getWidth();

        if (position <= -1 || position >= 1 || position == 0) {
            resetView(page);

        } else if (position <= 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                page.setTranslationZ(1);
            }
            page.setAlpha(1);
            // -90 + 90 * (1 + position) equals 90 * position: position -0.5 gives rotationY -45,
            // nearing -90 as position nears -1, which is the opposite sign to the vertical turn.
            page.setRotationY(-90 + 90f * (1 + position));

        } else if (position <= 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                page.setTranslationZ(0);
            } else {
                page.setAlpha(1 - position);
            }
            page.setRotationY(0);
            page.setTranslationX(pageWidth * -position);
        }
    }

    /**
     * Empty, so setUseFade has no effect here.
     */
    @Override
    protected void fadePage(View page, float position) {
    }

}

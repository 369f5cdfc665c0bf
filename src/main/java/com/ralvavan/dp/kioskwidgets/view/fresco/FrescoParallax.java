package com.ralvavan.dp.kioskwidgets.view.fresco;

import android.graphics.PointF;

/**
 * Parallax for a drawee view whose image (shown with FOCUS_CROP) is taller than the view: the
 * focus point slides from the top of the image to its bottom while the view crosses its scrolling
 * parent from bottom to top.
 */
public class FrescoParallax {

    /**
     * @param viewHeight   height of the view showing the image
     * @param parentHeight height of the scrolling parent
     * @param top          top of the view in its parent
     * @param imageHeight  height of the image
     * @return the focus point, in fractions of the image size
     */
    public static PointF calculateNewFocusPoint(float viewHeight, float parentHeight, float top, float imageHeight) {
        // There is no room to slide when the image is not taller than the view. The second test
        // also keeps the division below from being by zero or negative.
        if (imageHeight <= viewHeight || parentHeight + viewHeight <= 0) {
            return new PointF(0.5f, 0.5f);
        }

        // 0 when the view enters at the bottom of the parent, 1 when it leaves at its top.
        float progress = (parentHeight - top) / (parentHeight + viewHeight);
        // Outside the parent the focus stays at the top or bottom end.
        progress = Math.max(0f, Math.min(1f, progress));

        // The focus point is the centre of the shown part, so it stays half a view from the ends.
        float halfView = viewHeight / 2f / imageHeight;
        // View 200, image 800: halfView is 0.125. Progress 0 gives y 0.125, 0.5 gives 0.5 and 1
        // gives 0.875.
        return new PointF(0.5f, halfView + progress * (1f - 2f * halfView));
    }
}

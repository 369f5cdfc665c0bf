package com.ralvavan.utils.widgets.galleryview;

import android.view.View;
import android.view.animation.Transformation;

/**
 * Enlarges the item at the centre of the gallery: 1.3 times in the middle, back to its own size
 * one item width away.
 */
public class ZoomCenterGalleryAnimation extends AbsGalleryAnimation {

    /**
     * Added to 1, so the centre item is drawn at 1.3 times its size.
     */
    private static final float MAX_ZOOM = 0.3f;

    private final View _view;
    private float _distance;

    public ZoomCenterGalleryAnimation(View view) {
        _view = view;
    }

    @Override
    public void setDistanceFromCenter(float distance) {
        _distance = distance;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        int width = _view.getWidth();
        // Before layout the width is 0; dividing by it would make the scale NaN or infinite.
        if (width <= 0) {
            return;
        }
        // Scale falls linearly with distance. At half a width, 1 + 0.3 * 0.5 = 1.15; at one width
        // or more it is 1.
        float scale = 1 + MAX_ZOOM * (1 - Math.min(1, Math.abs(_distance) / width));
        t.getMatrix().setScale(scale, scale, width / 2f, _view.getHeight() / 2f);
    }
}

package com.ralvavan.utils.widgets.galleryview;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Transformation of a gallery item according to its distance from the gallery centre. A subclass
 * has a constructor taking the item view; the gallery creates one per item, gives it the distance
 * (negative on the left) before each draw, and applies the transformation it makes.
 */
public abstract class AbsGalleryAnimation extends Animation {

    public abstract void setDistanceFromCenter(float distance);

    /**
     * Fills the transformation for the current distance.
     */
    void transform(Transformation t) {
        t.clear();
        // The time given is fixed at 0, so the result depends only on the distance set before.
        // clear() drops what the last item left in t.
        applyTransformation(0, t);
    }
}

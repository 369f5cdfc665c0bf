package com.ralvavan.framework.interfaces;

import android.animation.TimeInterpolator;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * A view whose image is placed by a transformation {@link Matrix}, from image space into view space.
 */
public interface ITransformable {

    @NonNull
    Matrix getTransform();

    void setTransform(@NonNull Matrix m);

    /**
     * Sets the transformation that shows the given rect of the image in the view bounds.
     */
    void setTransformToRect(@NonNull RectF r, Matrix.ScaleToFit fit);

    /**
     * Fills outMatrix with the transformation that shows the given rect of the image in the view bounds.
     */
    void getRectMatrix(@NonNull Matrix outMatrix, @NonNull RectF r, Matrix.ScaleToFit fit);

    /**
     * from is given explicitly, so the animation need not start at the current transform.
     */
    void animateToTransform(@NonNull Matrix from, @NonNull Matrix to, @NonNull TimeInterpolator interpolator, int duration);

    void animateRectToRect(@NonNull RectF src, @NonNull RectF dst, @NonNull Matrix.ScaleToFit fit, @NonNull TimeInterpolator interpolator, int duration);

    /**
     * A non-null mode keeps the whole image fitted in the view bounds; null leaves the transformation as it is.
     */
    void setScaleToFit(@Nullable Matrix.ScaleToFit fit);

    /**
     * Null means no mode is set; fit(boolean) then leaves the transformation as it is.
     */
    @Nullable
    Matrix.ScaleToFit getScaleToFit();

    /**
     * Fits the whole image in the view bounds with the current scale-to-fit mode, if any.
     */
    void fit(boolean animate);
}

package com.ralvavan.framework.utils.widgets.fresco;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import com.ralvavan.framework.interfaces.ITransformable;
import com.ralvavan.framework.utils.graphics.MatrixUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;

/**
 * An Android view that takes on the responsibilities of {@link SimpleDraweeView}, but also
 * allows transforming the image by way of a {@link Matrix}.
 * <p/>
 * In addition, the image can be {@link #fit(boolean)} by transforming it to a canonical
 * rectangle (the view bounds).
 */
public class TransformableSimpleDraweeView extends SimpleDraweeView implements ITransformable {
    /**
     * The transformation this view currently has.
     */
    protected Matrix _transform = new Matrix();

    /**
     * Inverse of the transformation Fresco uses to fit the image on the view bounds.
     * It is kept as a matrix so that {@link #onDraw(Canvas)} can use {@link Canvas#concat(Matrix)}.
     */
    protected Matrix _frescoInverse = new Matrix();

    /**
     * A temporary matrix
     */
    protected Matrix _tmp = new Matrix();

    /**
     * The bounds of the original image we have (typically, all of them).
     */
    protected RectF _imageBounds = new RectF();

    /**
     * The bounds of the view. This is useful because they may not be available inside
     * {@link #onDraw(android.graphics.Canvas)} if the transformation we apply to the
     * canvas is destructive (i.e., does scaling).
     */
    protected RectF _viewBounds = new RectF();

    /**
     * Used to maintain the "fit" feature of this view. When not null, a layout that changes
     * the view bounds also fits the transformation to the view bounds, using this
     * ScaleToFit mode.
     */
    protected Matrix.ScaleToFit _fitMode = null;

    /**
     * Listener for Fresco controller events.
     */
    private final ControllerListener mControllerListener = new BaseControllerListener<Object>() {
        // This pass-through override, and the others below it, keep BaseControllerListener's
        // behaviour.
        @Override
        public void onSubmit(String id, Object callerContext) {
            super.onSubmit(id, callerContext);
        }

        @Override
        public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable animatable) {
            // Image bounds are only known for static bitmaps; other image types keep the previous
            // _imageBounds.
            if (imageInfo instanceof CloseableStaticBitmap) {
                CloseableStaticBitmap bmpInfo = (CloseableStaticBitmap) imageInfo;
                _imageBounds.set(0, 0, bmpInfo.getWidth(), bmpInfo.getHeight());
                invalidateFrescoInverse();
            }
            // Always calls the hook, even when the bounds were not updated.
            TransformableSimpleDraweeView.this.onFinalImageSet();
        }

        @Override
        public void onIntermediateImageSet(String id, @Nullable Object imageInfo) {
            super.onIntermediateImageSet(id, imageInfo);
        }

        @Override
        public void onIntermediateImageFailed(String id, Throwable throwable) {
            super.onIntermediateImageFailed(id, throwable);
        }

        @Override
        public void onFailure(String id, Throwable throwable) {
            super.onFailure(id, throwable);
        }

        @Override
        public void onRelease(String id) {
            // Skips the BaseControllerListener call and only tells subclasses through the hook.
            TransformableSimpleDraweeView.this.onRelease();
        }
    };

    public TransformableSimpleDraweeView(Context context) {
        super(context);
        // Every constructor ends with init(), which subclasses override. Any state it uses must be
        // set up inside init(), not in subclass field initialisers.
        init();
    }

    public TransformableSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TransformableSimpleDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public TransformableSimpleDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
        init();
    }

    protected void init() {
        // Bounds will be transformed by our own matrix
        getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE);

        // Disable fading
        getHierarchy().setFadeDuration(0);
    }

    @Override
    public void setImageURI(Uri uri, @Nullable Object callerContext) {
        // The cast is needed because setOldController returns the abstract builder type. Passing
        // the old controller lets Fresco reuse it.
        DraweeController controller = (Fresco.newDraweeControllerBuilder()
                .setCallerContext(callerContext)
                .setUri(uri)
                .setOldController(this.getController()))
                .setControllerListener(mControllerListener)
                .build();
        setController(controller);
    }

    /**
     * Convenience function that notifies callers that the view released its contents
     */
    public void onRelease() {
    }

    /**
     * Convenience function that notifies callers the image is available.
     */
    public void onFinalImageSet() {
    }

    @Override
    @NonNull
    public Matrix getTransform() {
        // Returns the live matrix, not a copy: changes the caller makes affect the view, but only
        // show after the next invalidate().
        return _transform;
    }

    @Override
    public void setTransform(@NonNull Matrix m) {
        // Copies the values, so the caller keeps ownership of m. The animator also calls this
        // method through the "transform" property.
        _transform.set(m);
        invalidate();
    }

    @Override
    public void setTransformToRect(@NonNull RectF r, Matrix.ScaleToFit fit) {
        getRectMatrix(_transform, r, fit);
        invalidate();
    }

    @Override
    public void getRectMatrix(@NonNull Matrix outMatrix, @NonNull RectF r, Matrix.ScaleToFit fit) {
        // The transformation maps the rect to our own bounds, using the given fit mode
        _tmp.setRectToRect(_imageBounds, _viewBounds, fit);
        outMatrix.setRectToRect(r, _imageBounds, fit);
        outMatrix.postConcat(_tmp);
    }

    @Override
    public void animateToTransform(@NonNull Matrix from, @NonNull Matrix to,
                                   @NonNull TimeInterpolator interpolator, int duration) {

        // Animates the "transform" property, so each frame goes through setTransform and redraws.
        // The "from" matrix is read by the evaluator while the animation runs.
        ObjectAnimator animator = ObjectAnimator.ofObject(this, "transform", new MatrixUtils.MatrixEvaluator(),
                from, to).setDuration(duration);
        animator.setInterpolator(interpolator);
        animator.start();
    }

    public void animateToTransform(@NonNull Matrix to, @NonNull TimeInterpolator interpolator, int duration) {
        // Passes the live _transform as "from", so the animation starts from the current state and
        // keeps reading the matrix it is changing.
        animateToTransform(_transform, to, interpolator, duration);
    }

    @Override
    public void animateRectToRect(@NonNull RectF src, @NonNull RectF dst,
                       @NonNull Matrix.ScaleToFit fit, @NonNull TimeInterpolator interpolator, int duration) {

        Matrix matSrc = new Matrix();
        Matrix matDst = new Matrix();

        getRectMatrix(matSrc, src, fit);
        getRectMatrix(matDst, dst, fit);

        animateToTransform(matSrc, matDst, interpolator, duration);

    }

    public void animateRectToRect(@NonNull RectF src, @NonNull RectF dst,
                                  @NonNull Matrix.ScaleToFit fit, int duration) {
        animateRectToRect(src, dst, fit, new LinearInterpolator(), duration);
    }

    public void animateRectToRect(@NonNull RectF src, @NonNull RectF dst, @NonNull Matrix.ScaleToFit fit) {
        animateRectToRect(src, dst, fit, 250);
    }

    public void animateRectToRect(@NonNull RectF src, @NonNull RectF dst) {
        animateRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
    }

    @Override
    public void setScaleToFit(@Nullable Matrix.ScaleToFit fit) {
        _fitMode = fit;

        // Applies the new mode at once with no animation; a null mode leaves the transform as it
        // is.
        fit(false);
    }

    @Override
    @Nullable
    public Matrix.ScaleToFit getScaleToFit() {
        return _fitMode;
    }

    @Override
    public void fit(boolean animate) {
        if (_fitMode != null) {
            if (animate) {
                Matrix dst = new Matrix();
                getRectMatrix(dst, _imageBounds, _fitMode);
                animateToTransform(dst, new LinearInterpolator(), 250);
            } else {
                setTransformToRect(_imageBounds, _fitMode);
            }
        }
    }

    private void invalidateFrescoInverse() {
        // Fresco images are fitted on the bounds, with the CENTER_INSIDE scale type. This puts them
        // in canonical *image space*, which needs to be transformed into *view space*.
        if (_imageBounds.width() <= _viewBounds.width() && _imageBounds.height() <= _viewBounds.height()) {
            _frescoInverse.setTranslate(_viewBounds.centerX() - _imageBounds.centerX(),
                    _viewBounds.centerY() - _imageBounds.centerY());
        } else {
            _frescoInverse.setRectToRect(_imageBounds, _viewBounds, Matrix.ScaleToFit.CENTER);
        }

        // Invert through the temporary matrix
        _frescoInverse.invert(_tmp);
        _frescoInverse.set(_tmp);

        // Redraw with the new inverse
        invalidate();
    }

    /**
     * Draws onto a canvas, transforming it by {@link #getTransform()} after first inverting
     * the transformation Fresco used to draw the image onto the view.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.save();

        // Concats apply to drawing in reverse order: first Fresco's fit is undone, back to image
        // pixels, then _transform maps image space into view space.
        canvas.concat(getTransform());
        canvas.concat(_frescoInverse);

        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    /**
     * Convenience override: does two things.
     * <p/>
     * First, it keeps layout bounds around in {@link #_viewBounds}. This is helpful because the view
     * bounds may not always be available as a result of transforming the canvas (destructively,
     * i.e. to enlarge or reduce the bounds) inside {@link #onDraw(android.graphics.Canvas)}.
     * <p/>
     * Second, it invokes {@link #fit(boolean)} if the change in bounds really does concern the view
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The arguments are parent coordinates; they are stored as local coordinates, which is
        // where drawing happens.
        _viewBounds.set(0, 0, right - left, bottom - top);

        // Runs on every layout, because the inverse depends on both the image and view bounds.
        invalidateFrescoInverse();

        // Fit in place if the view really did get a new set of bounds
        if (changed) {
            fit(false);
        }
    }
}

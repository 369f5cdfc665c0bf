/*
 * Animates a TransformDraweeView between two sizes by driving its custom drawing matrix.
 * captureValues records width, height and Fresco scale type. When both dimensions differ,
 * createAnimator builds a ValueAnimator that is used only for its animated fraction. A
 * TransformAnimatorUpdateListener then recomputes a scale-and-center matrix each frame from the
 * end view's current size and image bounds, blending the start and end scale types. The same
 * listener is set on the view, so a scale-type change during the run replaces the end type. A
 * TransitionListener detaches it afterwards and clears the matrix on cancel, or on end only if it
 * is near identity.
 */
package com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.transition;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.transition.Transition;
import android.transition.TransitionValues;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.ralvavan.framework.utils.graphics.MatrixUtils;
import com.facebook.drawee.drawable.ScalingUtils;

@Deprecated
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class TransformDraweeTransition extends Transition {

    /**
     * The values are stored only for TransformDraweeView, which createAnimator checks before
     * casting them back.
     */
    private static final String PROPNAME_WIDTH = "com.ralvavan.dp.kioskwidgets:transformdraweetransition:width";
    private static final String PROPNAME_HEIGHT = "com.ralvavan.dp.kioskwidgets:transformdraweetransition:height";
    private static final String PROPNAME_SCALE_TYPE = "com.ralvavan.dp.kioskwidgets:transformdraweetransition:scaletype";

    public TransformDraweeTransition() {

    }

    public TransformDraweeTransition(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Width and height are the laid-out sizes at capture time; the animation itself reads live
     * sizes instead.
     */
    private void captureValues(TransitionValues values) {
        if (values.view instanceof TransformDraweeView) {
            values.values.put(PROPNAME_WIDTH, values.view.getWidth());
            values.values.put(PROPNAME_HEIGHT, values.view.getHeight());
            values.values.put(PROPNAME_SCALE_TYPE, ((TransformDraweeView) values.view).getFrescoScaleType());
        }
    }

    @Override
    public void captureStartValues(TransitionValues transitionValues) {
        captureValues(transitionValues);
    }

    @Override
    public void captureEndValues(TransitionValues transitionValues) {
        captureValues(transitionValues);
    }

    @Override
    public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues, TransitionValues endValues) {

        // Null when either scene lacks the view or either side is not a TransformDraweeView.
        if (startValues == null || endValues == null ||
                !(startValues.view instanceof TransformDraweeView && endValues.view instanceof TransformDraweeView)) {
            return null;
        }

        ValueAnimator animator = null;

        TransformDraweeView view = (TransformDraweeView) endValues.view;

        final int startViewWidth = (int) startValues.values.get(PROPNAME_WIDTH);
        final int startViewHeight = (int) startValues.values.get(PROPNAME_HEIGHT);
        final int endViewWidth = (int) endValues.values.get(PROPNAME_WIDTH);
        final int endViewHeight = (int) endValues.values.get(PROPNAME_HEIGHT);
        final ScalingUtils.ScaleType startScaleType = (ScalingUtils.ScaleType) startValues.values.get(PROPNAME_SCALE_TYPE);
        final ScalingUtils.ScaleType endScaleType = (ScalingUtils.ScaleType) endValues.values.get(PROPNAME_SCALE_TYPE);

        // Both dimensions must change: for example, 100x200 to 300x200 gets no animator because
        // the height is unchanged.
        if (endValues.view instanceof TransformDraweeView && startViewWidth != endViewWidth && startViewHeight != endViewHeight) {
            // The end size must be positive.
            if (endViewWidth > 0 && endViewHeight > 0) {
                // The start and end values are both 0; the listener only reads
                // getAnimatedFraction, which still runs from 0 to 1 over the duration.
                animator = ValueAnimator.ofFloat(0f, 0f);
                animator.setInterpolator(getInterpolator());

                final TransformAnimatorUpdateListener updateListener = new TransformAnimatorUpdateListener((TransformDraweeView) endValues.view, startScaleType, endScaleType);

                animator.addUpdateListener(updateListener);
                // Registering on the view lets later scale-type changes reach _endScaleType while
                // the transition runs.
                view.setOnScaleTypeUpdateListener(updateListener);

                // The listener is added to this Transition, not to the animator, and holds the end
                // view captured above.
                addListener(new TransitionListener() {
                    @Override
                    public void onTransitionStart(Transition transition) {

                    }

                    @Override
                    public void onTransitionEnd(Transition transition) {
                        resetTransformIfIdentity();
                    }

                    @Override
                    public void onTransitionCancel(Transition transition) {
                        resetTransform();
                    }

                    @Override
                    public void onTransitionPause(Transition transition) {

                    }

                    @Override
                    public void onTransitionResume(Transition transition) {

                    }

                    // Detaches the scale-type listener and clears the matrix only when it is
                    // within MatrixUtils.isCloseToIdentity's 0.05 tolerance; otherwise the final
                    // transform stays in effect.
                    private void resetTransformIfIdentity() {
                        view.setOnScaleTypeUpdateListener(null);
                        if (view.hasCustomTransform()) {
                            Matrix transform = new Matrix();
                            view.getCustomTransform(transform);
                            if (MatrixUtils.isCloseToIdentity(transform, 0.05f)) {
                                view.resetCustomTransform();
                            }
                        }
                    }

                    // On cancel the custom matrix is always cleared, so the view falls back to its
                    // normal drawing.
                    private void resetTransform() {
                        view.setOnScaleTypeUpdateListener(null);
                        if (view.hasCustomTransform()) {
                            view.resetCustomTransform();
                        }
                    }
                });
            }
        }
        return animator;
    }

    /**
     * For a 200x100 view and a 400x400 image under CENTER_CROP, the scale is 0.5, giving dx 0 and
     * dy -50. With a FIT_CENTER start (0.25) at progress 0.5, the blended scale is 0.375. The
     * scale is applied first, then the rounded centering offset.
     */
    private static void updateTransformMatrix(ScalingUtils.ScaleType startScaleType, ScalingUtils.ScaleType endScaleType, Matrix matrix, int vWidth, int vHeight, int dWidth, int dHeight, float progress) {
        float scale = getScale(endScaleType, vWidth, vHeight, dWidth, dHeight);
        if (startScaleType != endScaleType) {
            float startScale = getScale(startScaleType, vWidth, vHeight, dWidth, dHeight);
            scale = startScale * (1 - progress) + scale * progress;
        }
        float dx = (vWidth - dWidth * scale) * 0.5f;
        float dy = (vHeight - dHeight * scale) * 0.5f;
        matrix.setScale(scale, scale);
        matrix.postTranslate(Math.round(dx), Math.round(dy));
    }

    /**
     * Aspect ratios are compared through cross-products, so no division is needed for the test.
     * CENTER_CROP fills the view by taking the larger ratio, FIT_CENTER and CENTER_INSIDE take the
     * smaller, and every other type gives 1.
     */
    private static float getScale(ScalingUtils.ScaleType scaleType, int vWidth, int vHeight, int dWidth, int dHeight) {
        if (scaleType == ScalingUtils.ScaleType.CENTER_CROP) {
            return dWidth * vHeight > vWidth * dHeight ?
                    (float) vHeight / (float) dHeight :
                    (float) vWidth / (float) dWidth;
        }
        if (scaleType == ScalingUtils.ScaleType.FIT_CENTER || scaleType == ScalingUtils.ScaleType.CENTER_INSIDE) {
            return dWidth * vHeight > vWidth * dHeight ?
                    (float) vWidth / (float) dWidth :
                    (float) vHeight / (float) dHeight;
        }

        return 1f;
    }

    /**
     * Holds the state for one animator; _bounds and _transform are reused on every frame to avoid
     * allocating.
     */
    private class TransformAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener, TransformDraweeView.OnScaleTypeUpdateListener {

        final RectF _bounds = new RectF();
        final Matrix _transform = new Matrix();
        TransformDraweeView _endView;
        ScalingUtils.ScaleType _startScaleType;
        ScalingUtils.ScaleType _endScaleType;

        public TransformAnimatorUpdateListener(TransformDraweeView endView, ScalingUtils.ScaleType startScaleType, ScalingUtils.ScaleType endScaleType) {
            _endView = endView;
            _startScaleType = startScaleType;
            _endScaleType = endScaleType;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Live view size and image bounds are read each frame, so the matrix follows the view
            // as it lays out; bounds are truncated to ints.
            final int viewWidth = _endView.getWidth();
            final int viewHeight = _endView.getHeight();
            _endView.getHierarchy().getActualImageBounds(_bounds);
            final int actualWidth = (int) (_bounds.right - _bounds.left);
            final int actualHeight = (int) (_bounds.bottom - _bounds.top);

            final float animatedFraction = animation.getAnimatedFraction();
            TransformDraweeTransition.updateTransformMatrix(_startScaleType, _endScaleType, _transform, viewWidth, viewHeight, actualWidth, actualHeight, animatedFraction);
            // compensate for left/top crop
            _transform.preTranslate(-_bounds.left, -_bounds.top);
            // preTranslate acts before the scale, so the bounds' left/top offset is removed in
            // image coordinates. setCustomTransform copies the matrix, which makes reusing
            // _transform possible.
            _endView.setCustomTransform(_transform);
        }

        @Override
        public void onScaleTypeUpdate(ScalingUtils.ScaleType scaleType) {
            // Later frames blend toward the new type, which can make the scale jump mid-animation.
            _endScaleType = scaleType;
        }
    }
}

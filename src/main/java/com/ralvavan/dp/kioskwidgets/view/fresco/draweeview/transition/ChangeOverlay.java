/*
 * Records the overlay alpha of each GradientOverlayDraweeView in the start and end scenes under
 * one key, and createAnimator turns a differing pair into an integer ValueAnimator that writes
 * every frame into the end view. Views of any other type capture nothing, so the framework gets a
 * null animator for them and they do not animate here. The animator takes the transition's
 * interpolator; the Transition machinery runs it.
 */
package com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.transition;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.transition.Transition;
import android.transition.TransitionValues;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.GradientOverlayDraweeView;

/**
 * Animates the overlay alpha of a GradientOverlayDraweeView between two scenes.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ChangeOverlay extends Transition {

    /**
     * The key is namespaced so it cannot clash with entries other transitions put in the same
     * per-view values map.
     */
    private static final String PROPNAME_OVERLAY_ALPHA = "com.quafadas.dp.kioskwidgets:changeoverlay:overlayAlpha";

    public ChangeOverlay() {

    }

    /**
     * This constructor lets the transition be inflated from XML; the empty one is for creating it
     * in code.
     */
    public ChangeOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The key is only present when the view is a GradientOverlayDraweeView, so createAnimator can
     * treat its presence as proof of the type at capture time.
     */
    private void captureValues(TransitionValues values) {
        if (values.view instanceof GradientOverlayDraweeView) {
            final GradientOverlayDraweeView overlayView = (GradientOverlayDraweeView) values.view;
            values.values.put(PROPNAME_OVERLAY_ALPHA, overlayView.getOverlayAlpha());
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

        // No animator when either scene lacks the view or either capture skipped it; this also
        // guards the int casts below against missing keys.
        if (startValues == null || endValues == null
                || !startValues.values.containsKey(PROPNAME_OVERLAY_ALPHA)
                || !endValues.values.containsKey(PROPNAME_OVERLAY_ALPHA)) {
            return null;
        }

        final int startAlpha = (int) startValues.values.get(PROPNAME_OVERLAY_ALPHA);
        final int endAlpha = (int) endValues.values.get(PROPNAME_OVERLAY_ALPHA);

        if (startValues.view instanceof GradientOverlayDraweeView
                && endValues.view instanceof GradientOverlayDraweeView) {

            // Only the end view receives the animated values; the start view is just checked for
            // its type.
            final GradientOverlayDraweeView endView = (GradientOverlayDraweeView) endValues.view;

            // Equal alphas, for example 128 and 128, return null so no animator runs for nothing.
            if (startAlpha != endAlpha) {

                // For 0 to 255 the animator steps through whole integers, and each update pushes
                // the current value into the end view's overlay alpha.
                final ValueAnimator animator = ValueAnimator.ofInt(startAlpha, endAlpha);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Object animatedValue = animation.getAnimatedValue();
                        if (animatedValue != null) {
                            endView.setOverlayAlpha((Integer) animatedValue);
                        }
                    }
                });
                animator.setInterpolator(getInterpolator());
                return animator;
            }
        }

        return null;
    }

}

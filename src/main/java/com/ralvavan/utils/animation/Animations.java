package com.ralvavan.utils.animation;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * Provides some usefull animations
 */
public class Animations {

    /**
     * Cached by getAppearAfterWaitingAnimationSet, so every caller receives this same instance and
     * shares its state and listener.
     */
    private static AnimationSet _appearAfterWaitingAnimationSet = null;


    /**
     * Fades from fully transparent to opaque in 375 ms; fill-after keeps the view opaque once the
     * animation ends.
     */
    public static Animation getInAlphaAnimation() {
        Animation result = new AlphaAnimation(0, 1);
        result.setDuration(375);
        result.setFillAfter(true);
        return result;
    }

    /**
     * Fades from opaque to fully transparent in 375 ms; fill-after keeps the view transparent, but
     * its visibility flag is left unchanged.
     */
    public static Animation getOutAlphaAnimation() {
        Animation result = new AlphaAnimation(1, 0);
        result.setDuration(375);
        result.setFillAfter(true);
        return result;
    }



    /**
     * Despite the name, this grows the view from 40% to full size around its centre in 150 ms, and
     * fill-after holds it at full size.
     */
    public static Animation getOutScaleAnimation() {
        Animation _outScaleAnimation =
                new ScaleAnimation(0.4f, 1.0f, 0.4f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
        _outScaleAnimation.setDuration(150);

        _outScaleAnimation.setInterpolator(new AccelerateInterpolator());
        _outScaleAnimation.setFillAfter(true);
        return _outScaleAnimation;
    }

    /**
     * Despite the name, this shrinks the view from full size to 40% around its centre, and
     * fill-after leaves it drawn at 40%.
     */
    public static Animation getInScaleAnimation() {
        Animation _inScaleAnimation =
                new ScaleAnimation(1.0f, 0.4f, 1.0f, 0.4f, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
        _inScaleAnimation.setDuration(150);

        _inScaleAnimation.setInterpolator(new AccelerateInterpolator());
        _inScaleAnimation.setFillAfter(true);
        return _inScaleAnimation;
    }




    /**
     * Creates the animation used when showing a view coming from the right of
     * the screen
     * 
     * @return The animation which displays a view coming from the right of the
     *         screen
     */
    public static Animation inFromRightAnimation() {

        // X offsets are fractions of the parent width, so +1.0 starts the view one full parent
        // width to the right of its place.
        Animation inFromRight =
                new TranslateAnimation(Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromRight.setDuration(375);
        inFromRight.setInterpolator(new AccelerateInterpolator());
        return inFromRight;
    }

    /**
     * Creates the animation used when showing a view leaving to the left of the
     * screen
     * 
     * @return The animation which hides a view from the left of the screen
     */
    public static Animation outToLeftAnimation() {
        Animation outtoLeft =
                new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        outtoLeft.setDuration(375);
        outtoLeft.setInterpolator(new AccelerateInterpolator());
        return outtoLeft;
    }

    /**
     * Creates the animation used when showing a view coming from the left of
     * the screen
     * 
     * @return The animation which displays a view coming from the left of the
     *         screen
     */
    public static Animation inFromLeftAnimation() {

        Animation inFromLeft =
                new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromLeft.setDuration(375);
        inFromLeft.setInterpolator(new AccelerateInterpolator());
        return inFromLeft;
    }

    /**
     * Creates the animation used when showing a view leaving to the right of
     * the screen
     * 
     * @return The animation which hides a view to the right of the screen
     */
    public static Animation outToRightAnimation() {
        Animation outtoRight =
                new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        outtoRight.setDuration(375);
        outtoRight.setInterpolator(new AccelerateInterpolator());
        return outtoRight;
    }

    /**
     * Creates the animation used when showing a view leaving to the bottom of
     * the screen
     * 
     * @return The animation which hides a view to the bottom of the screen
     */
    public static Animation outToBottomAnimation() {
        Animation outToBottom =
                new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f);
        outToBottom.setDuration(375);
        outToBottom.setInterpolator(new AccelerateInterpolator());
        return outToBottom;
    }

    public static Animation outToLimitTopAnimation(float topPositionToGo) {

        // Offsets are absolute pixels, so the view moves up by topPositionToGo; for example, 200
        // slides it 200 px up over 500 ms. With no fill-after, it jumps back when the animation
        // ends.
        Animation inFromBottom =
                new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
                        Animation.ABSOLUTE, -topPositionToGo);
        inFromBottom.setDuration(500);
        inFromBottom.setInterpolator(new AccelerateDecelerateInterpolator());
        return inFromBottom;
    }

    public static Animation inFromBottomAnimation() {

        // +1.0 of the parent height starts the view one parent height below its place, then slides
        // it up to its layout position.
        Animation inFromBottom =
                new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                        Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromBottom.setDuration(375);
        inFromBottom.setInterpolator(new AccelerateInterpolator());
        return inFromBottom;
    }

    /**
     * Lazily builds the shared fade-in animation set.
     */
    public static AnimationSet getAppearAfterWaitingAnimationSet() {
        // Not synchronized, so it is only safe when called from one thread, such as the UI thread.
        if (_appearAfterWaitingAnimationSet == null) {
            final AnimationSet appearAfterWaitingAnimationSet = new AnimationSet(true);
            appearAfterWaitingAnimationSet.addAnimation(Animations.getInAlphaAnimation());
            _appearAfterWaitingAnimationSet = appearAfterWaitingAnimationSet;
        }
        return _appearAfterWaitingAnimationSet;
    }

    /**
     * Make a view disappear using a specific animation
     * 
     * @param view The view to hide
     * @param animation The animation to use to make the view disappear
     */
    public static void hide(final View view, AnimationSet animation) {
        // This replaces any listener already set on the animation, including one from an earlier
        // hide call on a shared set.
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            // INVISIBLE keeps the view's layout space, so the surrounding views do not move when
            // it hides.
            @Override
            public void onAnimationEnd(Animation animation) {
                // When the animation is finished, make the view invisible
                view.setVisibility(View.INVISIBLE);
            }
        });
        // launch the animation of the view
        view.startAnimation(animation);
    }
}

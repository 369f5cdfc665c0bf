/*
 * Adds fade-in and fade-out alpha animations of FADE_TIME_MS to the glasspane layout and turns
 * their listener callbacks into dispatchFadeIn and dispatchFadeOut calls, passing true at the
 * start and false at the end. The pane is created GONE. It becomes VISIBLE and enabled when a
 * fade-in starts, and becomes GONE and disabled only when a fade-out ends. onBarsReady must run
 * before any animated change, because it creates both animations.
 */
package com.ralvavan.dp.reader.glasspane;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

@SuppressLint("ViewConstructor")
public class GlasspaneEffects extends GlasspaneLayout implements Animation.AnimationListener {
    public static final int FADE_TIME_MS = 250;

    /**
     * null until onBarsReady; the listener callbacks compare against these by identity.
     */
    Animation _fadeIn;
    Animation _fadeOut;

    public GlasspaneEffects(Context context) {
        super(context);
        setVisibility(View.GONE);
    }

    /*************************************************************
     * ANIMATIONS
     *************************************************************/

    protected void onBarsReady() {
        _fadeIn = new AlphaAnimation(0, 1);
        _fadeIn.setDuration(FADE_TIME_MS);
        _fadeIn.setAnimationListener(this);

        _fadeOut = new AlphaAnimation(1, 0);
        _fadeOut.setDuration(FADE_TIME_MS);
        _fadeOut.setAnimationListener(this);
    }

    public void toggleVisibilityWithAnimation() {
        if (getVisibility() == View.GONE) {
            setVisibilityWithAnimation(true);
        } else if (getVisibility() == View.VISIBLE) {
            setVisibilityWithAnimation(false);
        }
    }

    public void setVisibilityWithAnimation(boolean glasspaneState) {
        // Fading in only starts from GONE and fading out only from VISIBLE, so an INVISIBLE
        // glasspane is left unchanged, as is one already in the state asked for.
        if (glasspaneState && getVisibility() == View.GONE) {
            clearAnimation();
            startAnimation(_fadeIn);
        } else if (!glasspaneState && getVisibility() == View.VISIBLE) {
            clearAnimation();
            startAnimation(_fadeOut);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (animation == _fadeIn) {
            dispatchFadeIn(true);
            // Made visible at the start rather than the end, so the fade-in is actually drawn.
            setVisibility(View.VISIBLE);
            setEnabled(true);
        } else if (animation == _fadeOut) {
            dispatchFadeOut(true);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == _fadeIn) {
            dispatchFadeIn(false);
        } else if (animation == _fadeOut) {
            // The pane stays visible through the fade-out and is hidden and disabled only once it
            // finishes.
            setVisibility(View.GONE);
            setEnabled(false);
            dispatchFadeOut(false);
        }
    }

    public void dispatchFadeIn(boolean begin) {
    }

    public void dispatchFadeOut(boolean begin) {
        if (!begin) {
            // At the end of a fade-out, the reader insets are reset to zero.
            dispatchApplyReaderInsets(0, 0, 0, 0);
        }
    }
}

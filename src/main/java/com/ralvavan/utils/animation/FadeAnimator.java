/*
 * Fades a single view in and out with two alpha animations that are built once and reused, and
 * keeps flags so that overlapping requests do not restart a running fade. Callers use
 * makeViewVisibleAfterAnimation and makeViewInvisibleAfterAnimation; while a fade runs, the
 * opposite request is recorded in a pending flag instead of started. When either fade ends,
 * onAnimationEnd clears the running flags, notifies the optional listener, and posts a runnable on
 * the handler, after the configured delay, for any pending request. Each runnable clears its
 * pending flag before calling makeViewVisible or makeViewInvisible, because those refuse to start
 * while that flag is set.
 */
package com.ralvavan.utils.animation;

import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.ralvavan.utils.SafeHandler;

/**
 * Use this class to animate the visibility of a view.
 * <p>
 * This class handles its animations and can postpone or cancel some of them.
 */
public class FadeAnimator implements Animation.AnimationListener {

    public interface OnAnimatorListener {
        void onFadeOutEnd();

        void onFadeInEnd();
    }

    /**
     * Set true when a fade-in starts and false when a fade-out starts; makeViewVisible and
     * makeViewInvisible require this and the view's isShown state to be in the opposite state
     * before they start.
     */
    boolean isVisible;

    private View _toAnim;

    private Handler _handler;

    /**
     * Pending requests recorded while the other fade runs; the public methods clear one whenever
     * they set the other, and onAnimationEnd turns a true flag into a delayed runnable.
     */
    private boolean _needStartAnimationIn = false;

    private boolean _needStartAnimationOut = false;

    private Animation _animVisibilityIn;

    private Animation _animVisibilityOut;

    private Interpolator _fadeInterpolator;

    private Interpolator _apparitionInterpolator;

    /**
     * Set when any fade starts and cleared in onAnimationEnd; the In and Out flags below say which
     * fade it is, except after the force methods, which set only this one.
     */
    private boolean _isAnimationRunning = false;

    private boolean _isAnimationInRunning = false;

    private boolean _isAnimationOutRunning = false;

    private int _fadeInDuration = 350;

    private int _fadeOutDuration = 350;

    /**
     * Delay in milliseconds between the end of one fade and the start of a pending one: with the
     * defaults, a fade-out queued during a fade-in starts 350 + 500 = 850 ms after the fade-in
     * began.
     */
    private int _durationBetweenAnnaimation = 500;

    private OnAnimatorListener _listener;

    /*************************************************************************************
     * CONSTRUCTOR
     * ************************************************************************
     * ******************
     **/

    public FadeAnimator(View v) {
        _toAnim = v;
        _handler = SafeHandler.getInstance().createHandler();
        _fadeInterpolator = new AccelerateInterpolator();
        _apparitionInterpolator = new DecelerateInterpolator();
        buildAnimations();
    }

    /*************************************************************************************
     * ANIMATION BUILDING METHODS
     * *******************************************************************
     * ******************************
     **/

    protected void buildAnimations() {
        // Disparition animation
        _animVisibilityOut = new AlphaAnimation(1.0f, 0.0f);
        _animVisibilityOut.setDuration(_fadeOutDuration);
        _animVisibilityOut.setInterpolator(_fadeInterpolator);
        _animVisibilityOut.setFillAfter(true);
        // Both animations report to this object, and onAnimationEnd tells them apart by identity
        // with _animVisibilityOut, so anything that is not the fade-out is handled as the fade-in.
        _animVisibilityOut.setAnimationListener(this);
        // Apparition animation
        _animVisibilityIn = new AlphaAnimation(0.0f, 1.0f);
        _animVisibilityIn.setDuration(_fadeInDuration);
        _animVisibilityIn.setInterpolator(_apparitionInterpolator);
        _animVisibilityIn.setFillAfter(true);
        _animVisibilityIn.setAnimationListener(this);
    }

    /*************************************************************************************
     * ANIMATIONLISTENER METHODS
     * *****************************************************************
     * ********************************
     **/

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (_animVisibilityOut == animation) {
            if (_listener != null) {
                _listener.onFadeOutEnd();
            }
            // fillAfter leaves alpha at 0; setting INVISIBLE and then clearing the animation drops
            // the filled alpha, so the view is hidden by visibility alone and shows at full
            // opacity when it is next made visible.
            _toAnim.setVisibility(View.INVISIBLE);
            _toAnim.clearAnimation();
            _toAnim.setAnimation(null);
            _isAnimationOutRunning = false;
        } else {
            if (_listener != null) {
                _listener.onFadeInEnd();
            }
            _toAnim.clearAnimation();
            _toAnim.setAnimation(null);
            _isAnimationInRunning = false;
        }
        // Cleared before the pending checks so that the posted runnables can pass the running
        // guard in makeViewVisible and makeViewInvisible.
        _isAnimationRunning = false;

        if (_needStartAnimationIn) {
            _handler.removeCallbacks(_makeVisibleRunnable);
            _handler.postDelayed(_makeVisibleRunnable, _durationBetweenAnnaimation);
        }
        if (_needStartAnimationOut) {
            _handler.removeCallbacks(_makeInvisibleRunnable);
            _handler.postDelayed(_makeInvisibleRunnable, _durationBetweenAnnaimation);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /*************************************************************************************
     * VISIBILITY METHODS
     * **********************************************************************
     * *******************************
     **/

    Runnable _makeInvisibleRunnable = new Runnable() {
        @Override
        public void run() {
            // Cleared before the call because makeViewInvisible does nothing while this flag is
            // set.
            _needStartAnimationOut = false;
            makeViewInvisible();
        }
    };

    Runnable _makeVisibleRunnable = new Runnable() {
        @Override
        public void run() {
            _needStartAnimationIn = false;
            makeViewVisible();
        }
    };

    /**
     * Starts the fade-in only when no fade runs, no fade-in is pending, and the view is neither
     * shown nor marked visible; the view is set to VISIBLE first so that the animation is drawn.
     */
    public void makeViewVisible() {
        if (!this._isAnimationRunning && !this._needStartAnimationIn) {
            if (!this._toAnim.isShown() && !this.isVisible) {
                this._isAnimationRunning = true;
                this._isAnimationInRunning = true;
                this.isVisible = true;
                this._toAnim.setVisibility(View.VISIBLE);
                this._toAnim.startAnimation(_animVisibilityIn);
            }
        }
    }

    /**
     * Starts the fade-out only for a shown view that is marked visible; its visibility stays
     * unchanged until onAnimationEnd sets it to INVISIBLE.
     */
    public void makeViewInvisible() {
        if (!this._isAnimationRunning && !this._needStartAnimationOut) {
            if (_toAnim.isShown() && this.isVisible) {
                this._isAnimationRunning = true;
                this._isAnimationOutRunning = true;
                this.isVisible = false;
                this._toAnim.startAnimation(_animVisibilityOut);
            }
        }
    }

    /*************************************************************************************
     * PUBLIC METHODS
     * *************************************************************************
     * ******************
     **/

    public void makeViewInvisibleAfterAnimation() {
        // While a fade-in runs, queue the fade-out and drop any queued fade-in; if a fade-out is
        // already running, the request is ignored.
        if (this._isAnimationRunning) {
            if (!this._isAnimationOutRunning) {
                this._needStartAnimationOut = true;
                this._needStartAnimationIn = false;
            }
        } else {
            if (!this._isAnimationOutRunning) {
                this._needStartAnimationIn = false;
                // Cancels a fade-in already posted by onAnimationEnd, so it cannot start after
                // this fade-out.
                _handler.removeCallbacks(_makeVisibleRunnable);
                makeViewInvisible();
            }
        }
    }

    /**
     * Same shape as makeViewInvisibleAfterAnimation, but the idle branch neither clears a queued
     * fade-out nor removes its posted runnable.
     */
    public void makeViewVisibleAfterAnimation() {
        if (this._isAnimationRunning) {
            if (!this._isAnimationInRunning) {
                this._needStartAnimationIn = true;
                this._needStartAnimationOut = false;
            }
        } else {
            if (!this._isAnimationInRunning) {
                makeViewVisible();
            }
        }
    }

    /**
     * Starts the fade-in whenever the view is not shown, skipping the pending and isVisible
     * checks; only _isAnimationRunning is set.
     */
    public void forceMakeViewVisible() {
        if (!_toAnim.isShown()) {
            this._isAnimationRunning = true;
            this._toAnim.setVisibility(View.VISIBLE);
            this._toAnim.startAnimation(_animVisibilityIn);
        }
    }

    public void forceMakeViewInvisible() {
        if (_toAnim.isShown()) {
            this._isAnimationRunning = true;
            this.isVisible = false;
            this._toAnim.startAnimation(_animVisibilityOut);
        }
    }

    /*************************************************************************************
     * PROPERTIES
     * **************************************************************************
     * *****************
     **/

    public int getFadeInDuration() {
        return _fadeInDuration;
    }

    /**
     * The animation is built once, so its duration is updated along with the field and takes
     * effect from the next start.
     */
    public void setFadeInDuration(int fadeInDuration) {
        this._fadeInDuration = fadeInDuration;
        this._animVisibilityIn.setDuration(fadeInDuration);
    }

    public int getFadeOutDuration() {
        return _fadeOutDuration;
    }

    public void setFadeOutDuration(int fadeOutDuration) {
        this._fadeOutDuration = fadeOutDuration;
        this._animVisibilityOut.setDuration(fadeOutDuration);
    }

    public OnAnimatorListener getListener() {
        return _listener;
    }

    public void setListener(OnAnimatorListener listener) {
        this._listener = listener;
    }

    /**
     * Clears only the pending flags; a runnable already posted by onAnimationEnd still runs.
     */
    public void removeAnimation() {
        this._needStartAnimationOut = false;
        this._needStartAnimationIn = false;
    }

    /**
     * Resets every running and pending flag but leaves isVisible and the view unchanged.
     */
    public void reinitAnimation() {
        this._needStartAnimationIn = false;
        this._needStartAnimationOut = false;
        this._isAnimationRunning = false;
        this._isAnimationInRunning = false;
        this._isAnimationOutRunning = false;
    }

    public int getDurationBetweenAnnaimation() {
        return _durationBetweenAnnaimation;
    }

    public void setDurationBetweenAnnaimation(int durationBetweenAnnaimation) {
        this._durationBetweenAnnaimation = durationBetweenAnnaimation;
    }

}

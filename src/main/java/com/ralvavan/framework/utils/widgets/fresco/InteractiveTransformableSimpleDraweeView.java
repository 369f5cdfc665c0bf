package com.ralvavan.framework.utils.widgets.fresco;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.widget.OverScroller;

import com.facebook.drawee.generic.GenericDraweeHierarchy;

/**
 * A sub-class of {@link TransformableSimpleDraweeView} that interacts with the user to
 * support translation, scaling, and fling gestures.
 */
public class InteractiveTransformableSimpleDraweeView
        extends TransformableSimpleDraweeView
        implements
        GestureDetector.OnGestureListener,
        ScaleGestureDetector.OnScaleGestureListener {

    /**
     * Detects single-finger taps, drags and flings; this view is the listener, so onDown, onScroll
     * and onFling below receive its callbacks.
     */
    GestureDetectorCompat _gestureDetector;

    ScaleGestureDetector _scaleDetector;

    OverScroller _scroller;

    RectF _transformedImageBounds = new RectF();

    public InteractiveTransformableSimpleDraweeView(Context context) {
        super(context);
    }

    public InteractiveTransformableSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InteractiveTransformableSimpleDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public InteractiveTransformableSimpleDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    @Override
    protected void init() {
        super.init();

        // Created here, not in field initialisers, because the superclass constructors call init()
        // before subclass field initialisers have run.
        _scaleDetector = new ScaleGestureDetector(getContext(), this);
        _gestureDetector = new GestureDetectorCompat(getContext(), this);
        _scroller = new OverScroller(getContext());
    }

    protected void snap() {
        // Map the image to the view, to check where it lies
        _transform.mapRect(_transformedImageBounds, _imageBounds);

        // Strict comparison: an image exactly as wide as the view counts as not bigger, so it is
        // centred rather than clamped.
        boolean biggerW = _transformedImageBounds.width() > _viewBounds.width();
        boolean biggerH = _transformedImageBounds.height() > _viewBounds.height();

        // If in auto-reset mode and it's smaller than the view, snap to auto-reset FitMode
        if (_fitMode != null && !biggerW && !biggerH) {
            // Only reached when the image fits inside the view on both axes; it then animates back
            // to the fit mode over 250 ms instead of being centred by the scroller.
            Matrix dst = new Matrix();
            getRectMatrix(dst, _imageBounds, _fitMode);
            animateToTransform(dst, new LinearInterpolator(), 250);
        } else {
            // The scroller will be used to animate the transform
            int dleft = (int) (_viewBounds.left - _transformedImageBounds.left);
            // Each delta is how far that image edge must move to meet the matching view edge,
            // truncated to whole pixels.
            int dtop = (int) (_viewBounds.top - _transformedImageBounds.top);
            int dright = (int) (_viewBounds.right - _transformedImageBounds.right);
            int dbot = (int) (_viewBounds.bottom - _transformedImageBounds.bottom);

            int finalDistX;
            if (biggerW) {
                // If the image is wider than the view, we have to restrict panning so that
                // it doesn't go out of view

                // The closest we can get to the left edge of the view is zero
                if (dleft >= 0) {
                    // A positive dleft means the left edge is already inside the view; clamping to
                    // zero lets the right-edge term alone pull the image back. When both are zero,
                    // the image covers the view and nothing moves.
                    dleft = 0;
                }

                // The closest we can get to the right edge of the view is zero
                if (dright <= 0) {
                    dright = 0;
                }
                // At most one of dleft and dright is non-zero after clamping, because the image is
                // wider than the view.
                finalDistX = dleft + dright;
            } else {
                // If the image is smaller than the view, we move to center
                // (pull both sides towards the center)
                finalDistX = (dleft + dright) / 2;
            }
            // Same rule as the horizontal case, using the top and bottom edges.
            int finalDistY;
            if (biggerH) {
                if (dtop >= 0) {
                    dtop = 0;
                }
                if (dbot <= 0) {
                    dbot = 0;
                }
                finalDistY = dtop + dbot;
            } else {
                // vertically center the image
                finalDistY = (dtop + dbot) / 2;
            }

            // The scroller animates the image's top-left corner; computeScroll turns its current
            // position back into a translation of _transform.
            _scroller.startScroll((int) _transformedImageBounds.left, (int) _transformedImageBounds.top,
                    finalDistX, finalDistY);
            // Triggers a redraw, which makes the framework call computeScroll and start stepping
            // the scroller.
            invalidate();

        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        // Returns true while a startScroll or fling is still running, so the transform only
        // follows the scroller during an animation.
        if (_scroller.computeScrollOffset()) {
            _transform.mapRect(_transformedImageBounds, _imageBounds);
            // Moves the image's top-left corner to the origin, then onto the scroller's position,
            // so the scale is kept and only the translation follows the scroller.
            _transform.postTranslate(-_transformedImageBounds.left, -_transformedImageBounds.top);
            _transform.postTranslate(_scroller.getCurrX(), _scroller.getCurrY());
            // Keeps redraws coming, so computeScroll is called again until the animation ends.
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Scale/drag gesture answers
        boolean retVal;

        // Snaps only when the last finger lifts. Snapping happens before the detectors see the
        // event, so a fling started by this same ACTION_UP replaces the snap scroll.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && event.getPointerCount() == 1) {
            snap();
        }

        // Call the scale gesture detector
        retVal = this._scaleDetector.onTouchEvent(event);

        // The gesture detector always sees the event too. Putting its call first in the || keeps
        // the scale detector's result from short-circuiting it.
        retVal = this._gestureDetector.onTouchEvent(event) || retVal;

        return retVal || super.onTouchEvent(event);
    }

    // Implementation of GestureDetector.OnGestureListener interface

    /**
     * @see GestureDetector.OnGestureListener
     */
    @Override
    public void onShowPress(MotionEvent e) {
        // We don't care

    }

    /**
     * @see GestureDetector.OnGestureListener
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // We don't care
        return false;
    }

    /**
     * @see GestureDetector.OnGestureListener
     */
    @Override
    public boolean onDown(MotionEvent e) {
        // Stops a running snap or fling so that the new touch controls the image from where it is
        // now.
        _scroller.abortAnimation();

        // If we consume here, subsequent events are sent
        return true;
    }

    /**
     * @see GestureDetector.OnGestureListener
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        // First compute what our transformation would look like if we
        // applied it now
        _tmp.set(_transform);
        // Tests the move on a copy (_tmp) first, so _transform is only changed once the damping is
        // decided.
        _tmp.postTranslate(-distanceX, -distanceY);
        _tmp.mapRect(_transformedImageBounds, _imageBounds);

        // Now we check if we jutting out
        if (((distanceX < 0 && _transformedImageBounds.left > _viewBounds.left)
                || (distanceX > 0 && _transformedImageBounds.right < _viewBounds.right)))
        {
            // We are jutting out, push back
            distanceX = distanceX / 5;
        }

        // Moving an edge further into the view is cut to one fifth, giving rubber-band resistance;
        // snap() pulls the image back on release.
        if (((distanceY < 0 && _transformedImageBounds.top > _viewBounds.top)
                || (distanceY > 0 && _transformedImageBounds.bottom < _viewBounds.bottom))) {
            // We are jutting out, push back
            distanceY = distanceY / 5;
        }

        // distanceX/Y are the finger's scroll distances, so the image moves the opposite way:
        // negated.
        _transform.postTranslate(-distanceX, -distanceY);
        invalidate();

        return true;
    }

    /**
     * @see GestureDetector.OnGestureListener
     */
    @Override
    public void onLongPress(MotionEvent e) {
        // We don't care

    }

    /**
     * @see GestureDetector.OnGestureListener
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        // Compute state of transform
        _transform.mapRect(_transformedImageBounds, _imageBounds);

        // Figure out if scrolling is even sensible (only scroll in those directions that
        // are bigger than the view size)
        int slop = ViewConfiguration.get(this.getContext()).getScaledEdgeSlop();

        // A fling is only allowed on axes where the image is larger than the view.
        boolean canScrollH = _transformedImageBounds.width() > _viewBounds.width();
        boolean canScrollV = _transformedImageBounds.height() > _viewBounds.height();
        // The edges must also still cover the view to within the edge slop; if the image is
        // already pulled in past that margin, snap() handles it instead.
        canScrollH = canScrollH  &&
                (_transformedImageBounds.left < _viewBounds.left + slop
                        && _transformedImageBounds.right > _viewBounds.right - slop);
        canScrollV = canScrollV &&
                (_transformedImageBounds.top < _viewBounds.top + slop
                        && _transformedImageBounds.bottom > _viewBounds.bottom - slop);

        // Both axes must be scrollable. Otherwise it returns false and no fling happens, even
        // along the axis that could scroll.
        if (canScrollH && canScrollV) {
            // Bounds for the left and top edge run from view size minus image size (a negative
            // value) up to 0, in view coordinates relative to the view's own origin.
            _scroller.fling((int) _transformedImageBounds.left, (int) _transformedImageBounds.top,
                    (int) velocityX, (int) velocityY,
                    (int) (_viewBounds.width() - _transformedImageBounds.width()), 0,
                    (int) (_viewBounds.height() - _transformedImageBounds.height()), 0);

            return true;
        } else {
            return false;
        }
    }

    // Implementation of ScaleGestureDetector.OnScaleGestureListener

    /**
     * @see ScaleGestureDetector.OnScaleGestureListener
     */
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // If we return true, the gesture is consumed and we may get more in the future
        return true;
    }

    /**
     * @see ScaleGestureDetector.OnScaleGestureListener
     */
    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // We don't care
    }

    /**
     * @see ScaleGestureDetector.OnScaleGestureListener
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // The scale factor is relative to the previous scale event, so post-multiplying after each
        // event builds up the total zoom around the fingers' focus point.
        float scale = detector.getScaleFactor();
        _transform.postScale(scale, scale, detector.getFocusX(), detector.getFocusY());

        this.invalidate();

        return true;
    }
}

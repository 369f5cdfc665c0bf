/*
 * Adds touch interaction to TiledImageView: a ScaleGestureDetector drives zoom, a
 * GestureDetectorCompat drives pan and fling, and an OverScroller animates flings and snap-backs.
 * onTouchEvent feeds every event to both detectors and calls snap when the gesture ends.
 * computeScroll then steps the scroller, resets the translation of _transform from the scroller
 * position and asks the active grid to refresh tiles. _flinging and _snapping record which
 * animation is running, so computeScroll picks the right grid update and resumes the grid once a
 * fling ends.
 */
package com.ralvavan.framework.utils.widgets.tiledimage;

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

public class InteractiveTiledImageView extends TiledImageView
        implements GestureDetector.OnGestureListener,
        ScaleGestureDetector.OnScaleGestureListener {

    protected ScaleGestureDetector _scaleDetector;
    protected GestureDetectorCompat _gestureDetector;
    protected OverScroller _scroller;
    protected Matrix _tmp = new Matrix();
    /**
     * Image bounds in view coordinates, rewritten by snap, computeScroll, onScroll and onFling;
     * the scroll-bar methods read whatever was last written.
     */
    protected RectF _transformedImageBounds = new RectF();
    boolean _flinging = false;
    boolean _snapping = false;

    public InteractiveTiledImageView(Context context) {
        this(context, null);
    }

    @SuppressWarnings("JavaDoc")
    public InteractiveTiledImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressWarnings("JavaDoc")
    public InteractiveTiledImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        _scaleDetector = new ScaleGestureDetector(context, this);
        _gestureDetector = new GestureDetectorCompat(context, this);
        _scroller = new OverScroller(context);
    }

    /**
     * With a fit mode and an image smaller than the view on both axes, animates to the fit-mode
     * matrix over 250 ms; otherwise scrolls the image edges back into place.
     */
    protected void snap() {
        _transform.mapRect(_transformedImageBounds, _imageBounds);
        boolean biggerW = _transformedImageBounds.width() > _viewBounds.width();
        boolean biggerH = _transformedImageBounds.height() > _viewBounds.height();
        if (_fitMode != null && (!biggerW && !biggerH)) {
            Matrix dst = new Matrix();
            getRectMatrix(dst, _imageBounds, _fitMode);
            animateToTransform(dst, new LinearInterpolator(), 250);
        } else {
            int dleft = (int) (_viewBounds.left - _transformedImageBounds.left);
            int dtop = (int) (_viewBounds.top - _transformedImageBounds.top);
            int dright = (int) (_viewBounds.right - _transformedImageBounds.right);
            int dbot = (int) (_viewBounds.bottom - _transformedImageBounds.bottom);

            int finalDistX;
            // Larger axis pulls an edge back: view 0..1000 and image 50..1250 give dleft -50 and
            // dright -250, so finalDistX is -50 and the image lands at 0..1200.
            if (biggerW) {
                if (dleft < 0) {
                    finalDistX = dleft;
                } else {
                    finalDistX = 0;
                }

                if (dright > 0) {
                    finalDistX += dright;
                } else {
                    finalDistX += 0;
                }
            } else {
                // Smaller axis is centered: view 0..1000 and image 100..500 give (-100 + 500) / 2
                // = 200, moving the image to 300..700.
                finalDistX = (dleft + dright) / 2;
            }

            int finalDistY;
            if (biggerH) {
                if (dtop < 0) {
                    finalDistY = dtop;
                } else {
                    finalDistY = 0;
                }

                if (dbot > 0) {
                    finalDistY += dbot;
                } else {
                    finalDistY += 0;
                }
            } else {
                finalDistY = (dtop + dbot) / 2;
            }

            // The scroller tracks the image's top-left corner in view space; computeScroll turns
            // its position back into a translation.
            _scroller.startScroll((int) _transformedImageBounds.left, (int) _transformedImageBounds.top, finalDistX, finalDistY);
            _snapping = true;
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (_scroller.computeScrollOffset()) {
            _transform.mapRect(_transformedImageBounds, _imageBounds);
            // The first translation moves the mapped top-left corner to the origin and the second
            // moves it to the scroller position, leaving scale untouched.
            _transform.postTranslate(-_transformedImageBounds.left, -_transformedImageBounds.top);
            _transform.postTranslate(_scroller.getCurrX(), _scroller.getCurrY());
            if (_activeGrid != null) {
                if (_flinging) {
                    // While flinging the grid is paused, so only the visible tile range is
                    // recomputed; a snap updates tiles directly.
                    _activeGrid.updateTileRect();
                } else if (_snapping) {
                    _activeGrid.updateTiles(true);
                }
            }
            invalidate();
        } else {
            // The scroller has finished, so the grid paused in onFling is resumed and redrawn.
            if (_flinging) {
                _flinging = false;
                if (_activeGrid != null) {
                    _activeGrid.resume();
                }
                invalidate();
            } else if (_snapping) {
                _snapping = false;
            }
        }
    }

    @Override
    protected int computeHorizontalScrollOffset() {
        return (int) -_transformedImageBounds.left;
    }

    @Override
    protected int computeHorizontalScrollRange() {
        return (int) _transformedImageBounds.width();
    }

    @Override
    protected int computeVerticalScrollOffset() {
        return (int) -_transformedImageBounds.top;
    }

    @Override
    protected int computeVerticalScrollRange() {
        return (int) _transformedImageBounds.height();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_CANCEL ||
                (event.getActionMasked() == MotionEvent.ACTION_UP && event.getPointerCount() == 1)) {
            // Runs before the detectors see the event; if this release is a fling, onFling then
            // restarts the scroller with fling, replacing the snap scroll.
            snap();
        }
        boolean retVal = _scaleDetector.onTouchEvent(event);
        retVal = _gestureDetector.onTouchEvent(event) || retVal;
        return retVal || super.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // A new touch stops any running fling or snap.
        _scroller.abortAnimation();
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Predicts the bounds after this step on a copy, so _transform is unchanged until pan
        // applies the adjusted distances.
        _tmp.set(_transform);
        _tmp.postTranslate(-distanceX, -distanceY);
        _tmp.mapRect(_transformedImageBounds, _imageBounds);

        // Block panning on an axis that fits, damp it when dragging past an edge
        if (_fitMode == null && _viewBounds.width() > _transformedImageBounds.width()) {
            distanceX = 0;
        } else if ((distanceX < 0 && _transformedImageBounds.left > _viewBounds.left)
                || (distanceX > 0 && _transformedImageBounds.right < _viewBounds.right)) {
            // Dragging further past an edge is damped to a fifth, so a 50 px drag moves the image
            // 10 px.
            distanceX /= 5;
        }

        if (_fitMode == null && _viewBounds.height() > _transformedImageBounds.height()) {
            distanceY = 0;
        } else if ((distanceY < 0 && _transformedImageBounds.top > _viewBounds.top)
                || (distanceY > 0 && _transformedImageBounds.bottom < _viewBounds.bottom)) {
            distanceY /= 5;
        }

        awakenScrollBars();
        pan(distanceX, distanceY);
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean flung = false;

        _transform.mapRect(_transformedImageBounds, _imageBounds);
        // Edge slop in pixels, used to let a fling start even when an image edge sits slightly
        // inside the view.
        int slop = ViewConfiguration.get(getContext()).getScaledEdgeSlop();

        // Flings only when the image is larger than the view on both axes and covers it on every
        // side, within the slop.
        if (_transformedImageBounds.width() > _viewBounds.width() &&
                _transformedImageBounds.height() > _viewBounds.height() &&
                _transformedImageBounds.left < _viewBounds.left + slop &&
                _transformedImageBounds.right > _viewBounds.right - slop &&
                _transformedImageBounds.top < _viewBounds.top + slop &&
                _transformedImageBounds.bottom > _viewBounds.bottom - slop) {
            // The limits keep the view covered: with view width 1000 and image width 1500, left
            // stays within -500..0.
            _scroller.fling(
                    (int) _transformedImageBounds.left,
                    (int) _transformedImageBounds.top,
                    (int) velocityX,
                    (int) velocityY,
                    (int) (_viewBounds.width() - _transformedImageBounds.width()),
                    0,
                    (int) (_viewBounds.height() - _transformedImageBounds.height()),
                    0);
            _flinging = true;
            flung = true;

            if (_activeGrid != null) {
                // The grid is paused while the fling runs, and tiles are prefetched for the
                // translation from the start to the final scroller position, where the fling will
                // land.
                _activeGrid.pause();
                Matrix transform = new Matrix();
                transform.setTranslate(_scroller.getFinalX() - _scroller.getStartX(), _scroller.getFinalY() - _scroller.getStartY());
                _activeGrid.prefectTilesForTransform(transform, true);
            }
        }

        return flung;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Zooms around the gesture's focal point by the scale factor reported for this event.
        zoom(detector.getFocusX(), detector.getFocusY(), detector.getScaleFactor());
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    @Override
    public void reset() {
        super.reset();
        // Emptied bounds make the scroll-bar offsets and ranges read zero until the next mapping.
        _transformedImageBounds.setEmpty();
    }
}

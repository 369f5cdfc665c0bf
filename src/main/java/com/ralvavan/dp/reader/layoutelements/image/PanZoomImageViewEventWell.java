/*
 * An image view that pans and zooms in response to touch-well gestures instead of raw touch
 * events. beginGesture decides whether a gesture is taken: it claims a scroll only while
 * applyLimitX or applyLimitY returns a nonzero value for that direction, and it always claims
 * scale and down gestures. The scroll, scale and fling callbacks then move, rescale or animate the
 * view. isHandledScroll reports every scroll as handled, and the containment check always returns
 * true.
 */
package com.ralvavan.dp.reader.layoutelements.image;

import android.content.Context;
import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.utils.widgets.PanZoomImageView;

/**
 * Pan and zoom image view driven by the gestures of the touch event well
 * 
 */
public class PanZoomImageViewEventWell extends PanZoomImageView implements ITouchEventWell {

    public PanZoomImageViewEventWell(Context context) {
        super(context);
    }

    /**
     * Raw touches are refused, so all input arrives through the gesture methods below.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are delivered through the event well gestures instead
        return false;
    }

    @Override
    public boolean isContainsGesture(Constants.Point p) {
        return true;
    }

    @Override
    public boolean beginGesture(GestureType event, GestureDirection direction, Constants.Point pPrecision) {
        boolean isHandledEvent = false;

        if (event == GestureType.ScrollHorizontal) {
            // sens turns the direction into a sign, -1 for Left and +1 for any other direction. A
            // nonzero result from applyLimitX with that sign is taken as room to move, so the
            // scroll is claimed.
            int sens = 1;

            if (direction == GestureDirection.Left) {
                sens = -1;
            }

            if (applyLimitX(sens) != 0) {
                isHandledEvent = true;
            } else {
                isHandledEvent = false;
            }
        }

        if (event == GestureType.ScrollVertical) {
            int sens = 1;

            if (direction == GestureDirection.Top) {
                sens = -1;
            }

            if (applyLimitY(sens) != 0) {
                isHandledEvent = true;
            } else {
                isHandledEvent = false;
            }
        }

        if (event == GestureType.Scale) {
            isHandledEvent = true;
        }

        // A new touch stops any running fling, so the image does not keep drifting under the
        // finger.
        if (event == GestureType.OnDown) {
            // Stop animation of inertia if any
            isHandledEvent = true;
            stopAnimationFling();
        }

        return isHandledEvent;
    }

    @Override
    public boolean endGesture(GestureType event, GestureDirection direction) {
        boolean isHandledEvent = false;

        // The ends of scroll and scale gestures are claimed; OnDown has no matching end.
        if (event == GestureType.ScrollHorizontal || event == GestureType.ScrollVertical || event == GestureType.Scale) {
            isHandledEvent = true;
        }

        return isHandledEvent;
    }

    @Override
    public GestureReturn scale(float scaleFactor, float focusX, float focusY) {
        setScaleFactor(scaleFactor, focusX, focusY);
        return GestureReturn.Handled;
    }

    @Override
    public boolean isHandledScroll(GestureType event, GestureDirection direction) {
        return true;
    }

    @Override
    public GestureReturn scrollHorizontal(MotionEvent e, float distanceX) {
        boolean isHandledEvent = false;

        // The image moves by the negated distance, so a distanceX of 10 moves it by -10 along x.
        // The move happens only when applyLimitX returns nonzero, and applyTransform then applies
        // it to the view.
        if (applyLimitX(-distanceX) != 0) {
            isHandledEvent = true;
            move(-distanceX, 0);
            applyTransform();
        }

        return isHandledEvent ? GestureReturn.Handled : GestureReturn.NotHandled;
    }

    @Override
    public GestureReturn scrollVertical(MotionEvent e, float distanceY) {
        boolean isHandledEvent = false;

        if (applyLimitY(-distanceY) != 0) {
            isHandledEvent = true;
            move(0, -distanceY);
            applyTransform();
        }

        return isHandledEvent ? GestureReturn.Handled : GestureReturn.NotHandled;
    }

    @Override
    public boolean fling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Starts the inertia animation and asks for a redraw. Flings are always reported as
        // handled.
        startAnimationFling(velocityX, velocityY);
        invalidate();
        return true;
    }
}

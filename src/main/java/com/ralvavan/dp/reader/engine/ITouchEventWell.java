package com.ralvavan.dp.reader.engine;

import android.view.MotionEvent;

import com.ralvavan.dp.reader.model.Constants;

/**
 * Implemented by every view that receives touch gestures from the {@link EventWellLayout}.
 * <p>
 * The event well asks its views in order: the first that accepts a gesture in
 * {@link #beginGesture} keeps it (for scroll and scale, until {@link #endGesture}); taps go to
 * the first view that accepts them. A view that stops wanting a scroll or scale it holds returns
 * {@link GestureReturn#DispatchNotHandled}, and the event well looks for another view.
 */
public interface ITouchEventWell {

    /**
     * The gestures reported by the event well: scale, the scrolls (horizontal or vertical by
     * their main move), fling, the taps of the gesture detector, touch up (the last finger left
     * the screen), down and long press.
     */
    enum GestureType {
        /**
         * SingleTapUp comes as soon as the finger lifts; SingleTapUpConfirmed comes only once the
         * gesture detector knows no double tap follows.
         */
        Scale, ScrollHorizontal, ScrollVertical, Fling, SingleTapUp, SingleTapUpConfirmed, TouchUp, DoubleTap, OnDown, LongPress
    }

    /**
     * Direction of a scroll: the event well gives Left for a positive distance in x and Right for
     * a negative one, Top for a positive distance in y and Bottom for a negative one; None when
     * the gesture has no direction (taps, scale, touch up).
     */
    enum GestureDirection {
        /**
         * Set from the sign of the scroll distance, not from the finger's path; see the scroll
         * methods.
         */
        Left, Right, Bottom, Top, None
    }

    /**
     * Answer of a view to a scroll or scale it holds.
     */
    enum GestureReturn {
        /** The view used the move. */
        Handled,
        /** The view did not use the move, and keeps the gesture. */
        NotHandled,
        /** The view gives the gesture up: the event well looks for another view to take it. */
        DispatchNotHandled
    }

    /**
     * @param point point of the gesture, in screen resolution
     * @return true if a gesture at this point would be taken by this view
     */
    boolean isContainsGesture(Constants.Point point);

    /**
     * Asks the view whether it takes the gesture.
     *
     * @param type      the gesture
     * @param direction direction of a scroll, None otherwise
     * @param point     point of the gesture, in screen resolution
     * @return true if the view takes the gesture
     */
    boolean beginGesture(GestureType type, GestureDirection direction, Constants.Point point);

    /**
     * Ends a gesture the view took.
     *
     * @return true if the view handled the end
     */
    boolean endGesture(GestureType type, GestureDirection direction);

    /**
     * @return true if the view can scroll in this direction
     */
    boolean isHandledScroll(GestureType type, GestureDirection direction);

    /**
     * A view that no longer wants the scale it holds returns DispatchNotHandled, and the event
     * well offers the scale to another view.
     */
    GestureReturn scale(float scaleFactor, float focusX, float focusY);

    /**
     * distanceX has the sign the direction was taken from: a positive value goes with Left, a
     * negative one with Right.
     */
    GestureReturn scrollHorizontal(MotionEvent event, float distanceX);

    /**
     * distanceY has the sign the direction was taken from: a positive value goes with Top, a
     * negative one with Bottom.
     */
    GestureReturn scrollVertical(MotionEvent event, float distanceY);

    /**
     * @return true if the view used the fling
     */
    boolean fling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY);
}

package com.ralvavan.storekit.view.itemdecoration.sticky;

import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Sends touches on the sticky header overlay either to the header's children or to the view behind
 * it. The default target is the parent of the overlay. A horizontal drag goes to the headers and a
 * vertical drag goes to the target.
 */
@SuppressWarnings("unused")
public class StickyHeaderGestureDispatcher {

    private MotionEvent _lastDownEvent;
    //Variables for manage scroll
    private boolean _scrollStateIsVertical = false;
    private boolean _scrollStateIsHorizontal= false;

    private boolean _isScrollLocked = false;
    private boolean _isScrollLockedHorizontal = false;

    private View _viewToIntercept;

    public boolean onTouch(View view, MotionEvent motionEvent) {
        boolean dontFire = false;
        final int action = MotionEventCompat.getActionMasked(motionEvent);
        if (view == null) {
            return dontFire;
        }
        boolean dispatched;
        switch (action) {
            case MotionEvent.ACTION_UP:
                //If we are in vertical scroll mode, forward last ACTION_UP event to the view in order to simulate it has dispatched correctly.
                //Test for all possibility due to vertical and horizontal find, enlarge chance to find after a possible bad direction.
                if (_scrollStateIsVertical) {
                    // Events for the target view are shifted by the overlay's left and top,
                    // turning local coordinates into the parent's coordinates.
                    motionEvent.offsetLocation(view.getLeft(), view.getTop());
                    dontFire = getViewToInterceptGesture(view).onTouchEvent(motionEvent);
                }
                if(_scrollStateIsHorizontal) {
                    dispatched = dispatchEventToView(view, motionEvent);
                    dontFire = dispatched;
                    if (!dispatched) {
                        motionEvent.offsetLocation(view.getLeft(), view.getTop());
                        dontFire = getViewToInterceptGesture(view).onTouchEvent(motionEvent);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Throws NullPointerException if a MOVE arrives before any DOWN went through
                // onInterceptTouchEvent.
                int dx = Math.round(motionEvent.getX() - _lastDownEvent.getX());
                int dy = Math.round(motionEvent.getY() - _lastDownEvent.getY());
                int touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();

                //If we have determined the vertical direction, we manage all subsequent MOVE by using rootView.
                //We make the assumption that direction is still the same whereas the user break the vertical mode
                //in order to follow the horz direction
                //For MOVE event, horizontal direction has priority, thus we don't change the state once set.
                if(!_isScrollLocked || (!_scrollStateIsVertical && !_scrollStateIsHorizontal)) {
                    _scrollStateIsVertical = isVerticallyScrolling(dx, dy, touchSlop);
                    _scrollStateIsHorizontal = isHorizontallyScrolling(dx, dy, touchSlop);

                    //A bad Direction had been set (we've been in scrollStateHorizontal and we've moved a lone vertical path).
                    //We simulate we committed the rootView in order to process the lock mechanic of the viewGroup event cycle
                    if (_scrollStateIsVertical) {
                        // The stored DOWN is offset for the target, then back, so it stays where
                        // it was however often this branch runs.
                        _lastDownEvent.offsetLocation(view.getLeft(), view.getTop());
                        // Replays the stored DOWN so the target begins its gesture before the MOVE
                        // events that follow.
                        getViewToInterceptGesture(view).onTouchEvent(_lastDownEvent);
                        _lastDownEvent.offsetLocation(-view.getLeft(), -view.getTop());
                    }

                    //A bad Direction had been set (we've been in scrollStateVertical and we've moved a lone horizontal path)
                    //We simulate we committed the view (and not the rootView like above) in order to process the lock mechanic of the viewGroup event cycle
                    if (_scrollStateIsHorizontal) {
                        dispatched = dispatchEventToView(view, _lastDownEvent);
                        if (!dispatched) {
                            _lastDownEvent.offsetLocation(view.getLeft(), view.getTop());
                            getViewToInterceptGesture(view).onTouchEvent(_lastDownEvent);
                            _lastDownEvent.offsetLocation(-view.getLeft(), -view.getTop());
                        }
                    }
                }

                //Process the current move just arrived with the correct direction
                if(_scrollStateIsVertical) {
                    motionEvent.offsetLocation(view.getLeft(), view.getTop());
                    dontFire = getViewToInterceptGesture(view).onTouchEvent(motionEvent);
                }

                if(_scrollStateIsHorizontal) {
                    // Once a header child has accepted a horizontal move, later moves go only to
                    // the headers and never fall back to the target.
                    if (_isScrollLockedHorizontal) {
                        dontFire = dispatchEventToView(view, motionEvent);
                    } else {
                        dispatched = dispatchEventToView(view, motionEvent);
                        dontFire = dispatched;
                        _isScrollLockedHorizontal = dispatched;

                        if (!dispatched) {
                            motionEvent.offsetLocation(view.getLeft(), view.getTop());
                            dontFire = getViewToInterceptGesture(view).onTouchEvent(motionEvent);
                        }
                    }
                }

                _isScrollLocked = dontFire;
                break;
            default:
                dontFire = dispatchEventToView(view, motionEvent);
                break;
        }
        return dontFire;
    }

    public boolean onInterceptTouchEvent(View view, MotionEvent motionEvent) {
        final int action = motionEvent.getAction();
        boolean shouldIntercept = false;
        if (view == null) {
            return shouldIntercept;
        }
        // A copy is kept because the framework recycles the original event. The copy obtained here
        // is never recycled.
        if (action == MotionEvent.ACTION_DOWN) {
            _lastDownEvent = MotionEvent.obtain(motionEvent);
            resetStates();
        }
        if (action == MotionEvent.ACTION_MOVE &&
                _lastDownEvent != null) {
            int dx = Math.round(motionEvent.getX() - _lastDownEvent.getX());
            int dy = Math.round(motionEvent.getY() - _lastDownEvent.getY());
            int touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
            if (isVerticallyScrolling(dx, dy, touchSlop) || isHorizontallyScrolling(dx, dy, touchSlop)) {
                shouldIntercept = true;
            }
        }
        return shouldIntercept;
    }

    private void resetStates() {
        _isScrollLocked = false;
        _scrollStateIsVertical = false;
        _scrollStateIsHorizontal = false;
        _isScrollLockedHorizontal = false;
    }

    /**
     * Offers the event to each child in order and stops at the first one that consumes it.
     * Coordinates are not adjusted for the child's position.
     */
    private boolean dispatchEventToView(View view, MotionEvent eventToDispatch) {
        boolean dispatched = false;
        if (view != null && eventToDispatch != null &&
                view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i) {
                View child = ((ViewGroup) view).getChildAt(i);

                dispatched = child.dispatchTouchEvent(eventToDispatch);
                if (dispatched) {
                    break;
                }
            }
        }
        return dispatched;
    }

    private boolean dispatchEventToView(View view, MotionEvent eventToDispatch, int offsetX, int offsetY) {
        boolean dispatched = false;
        if (eventToDispatch != null) {
            eventToDispatch.offsetLocation(offsetX, offsetY);
            dispatched = dispatchEventToView(view, eventToDispatch);
        }
        return dispatched;
    }


    /**
     * A tie (|dx| == |dy|) counts as horizontal, so the two tests never both hold. A movement has
     * to be strictly beyond the slop to count.
     */
    public static boolean isHorizontallyScrolling(final float distanceX, final float distanceY, int touchSlop) {
        return Math.abs(distanceX) >= Math.abs(distanceY) &&
                Math.abs(distanceX) > touchSlop;
    }

    public static boolean isVerticallyScrolling(final float distanceX, final float distanceY, int touchSlop) {
        return Math.abs(distanceY) > Math.abs(distanceX) &&
                Math.abs(distanceY) > touchSlop;
    }

    public void setViewToIntercept(View viewToIntercept) {
        _viewToIntercept = viewToIntercept;
    }

    public View getViewToInterceptGesture(View view) {
        return _viewToIntercept == null ? (View) view.getParent() : _viewToIntercept;
    }
}

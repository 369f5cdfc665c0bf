/*
 * Converts gesture types reported by the event well into calls on an Android
 * SimpleOnGestureListener, building a synthetic MotionEvent at the reported point with identical
 * down and event times. Only onGestureHandled does work: the catch callbacks are empty, and the
 * scroll and fling callbacks return false, so they never claim a scroll or fling. The listener's
 * return values are ignored.
 */
package com.ralvavan.dp.reader.gesture;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureDirection;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureType;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.OnCatchEventWellListener;
import com.ralvavan.dp.reader.glasspane.ComicsAnnotationData;
import com.ralvavan.dp.reader.model.Constants.Point;

public class NavigatorGesture implements OnCatchEventWellListener, EventWellLayout.GlobalGestureListener {

    private Context _context;

    /**
     * Called without a null check for tap, double-tap and long-press types, hence the NonNull
     * constructor argument.
     */
    private GestureDetector.SimpleOnGestureListener _gestureListener;

    public NavigatorGesture(@NonNull GestureDetector.SimpleOnGestureListener gestureListener){
        _gestureListener = gestureListener;
    }

    @Override
    public void onCatchBeginGesture(LayoutContainer layoutContainer, GestureType type, GestureDirection direction, Point point) {

    }

    @Override
    public void onCatchEndGesture(LayoutContainer layoutContainer, GestureType type, GestureDirection direction) {

    }

    @Override
    public void onGestureHandled(ITouchEventWell view, GestureType type, GestureDirection direction, Point pPrecision) {
        // The four checks are independent, but a type matches at most one, so each handled gesture
        // makes at most one listener call. pPrecision is dereferenced for these four types and
        // must be non-null for them.
        if(type.equals(GestureType.SingleTapUpConfirmed)){
            _gestureListener.onSingleTapConfirmed(
                    MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, (float) pPrecision.x, (float) pPrecision.y, 0)
            );
        }
        // A plain SingleTapUp is reported through onSingleTapConfirmed too, so the listener cannot
        // tell it from a confirmed tap.
        if(type.equals(GestureType.SingleTapUp)){
            _gestureListener.onSingleTapConfirmed(
                    MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, (float) pPrecision.x, (float) pPrecision.y, 0)
            );
        }
        if(type.equals(GestureType.DoubleTap)){
            // The double tap arrives as a single ACTION_UP event rather than a down-up pair.
            _gestureListener.onDoubleTap(
                    MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, (float) pPrecision.x, (float) pPrecision.y, 0)
            );
        }
        // A long press is reported through onLongPress with an ACTION_DOWN event.
        if(type.equals(GestureType.LongPress)){
            _gestureListener.onLongPress(
                    MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, (float) pPrecision.x, (float) pPrecision.y, 0)
            );
        }
    }

    @Override
    public void onGestureEnded(ITouchEventWell view, GestureType type, GestureDirection direction) {

    }

    /**
     * Returning false leaves horizontal and vertical page scrolls unclaimed by this handler.
     */
    @Override
    public boolean onCatchHorizontalPageScrolled(LayoutContainer layoutContainer, float pDecalX) {
        return false;
    }

    @Override
    public boolean onCatchVerticalPageScrolled(LayoutContainer layoutContainer, float pDecalY) {
        return false;
    }

    @Override
    public void onCatchHorizontalScrollFinished() {

    }

    @Override
    public boolean onPageFlinged(float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onComicsAnnotationSelected(ComicsAnnotationData pComicsAnnotationData) {

    }
}

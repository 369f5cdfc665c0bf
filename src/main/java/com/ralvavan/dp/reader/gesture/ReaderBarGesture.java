/*
 * Toggles the reader's menu browse bar on a confirmed single tap when no navigation or animation
 * is running, unless the visibility listener vetoes it or the gesture listener consumes the tap,
 * and then hides the stack bar. The end and handled gesture hooks do nothing. Any exception in the
 * tap handler is caught and printed, and one thrown earlier in the handler also skips hiding the
 * stack bar.
 */
package com.ralvavan.dp.reader.gesture;

import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.ReaderBarManager;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureDirection;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureType;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.Constants.Point;

public class ReaderBarGesture extends BarGesture {

    private ReaderActivity _readerActivity;
    private ReaderBarManager _readerBarManager;
    /**
     * Captured from the reflow settings once, at construction.
     */
    private int _readingMode;
    private ShouldToggleVisibilityListener _shouldToggleVisibilityListener;

    public ReaderBarGesture(ReaderActivity readerActivity, ReaderBarManager readerBarManager, GestureDetector.OnGestureListener gestureListener, ShouldToggleVisibilityListener shouldToggleVisibilityListener){
        super(gestureListener);
        _readerActivity = readerActivity;
        _readerBarManager = readerBarManager;
        _readingMode = readerActivity.getAveDocument().getReflowSettings().getReadingMode();
        _shouldToggleVisibilityListener = shouldToggleVisibilityListener;
    }

    @Override
    public void onCatchBeginGesture(LayoutContainer layoutContainer, GestureType type, GestureDirection direction, Point p) {
        try{
            // Taps during a running navigation or animation neither toggle the bar nor hide the
            // stack bar.
            if (type.equals(ITouchEventWell.GestureType.SingleTapUpConfirmed) && !layoutContainer.getNavigationManager().isAnimationRunning() && !layoutContainer.getAnimationsManager().isRunning()) {
                layoutContainer.invalidate();
                // The bar stays put when the visibility listener refuses the toggle or the gesture
                // listener consumes the tap; a null visibility listener allows it.
                if ((_shouldToggleVisibilityListener != null && !_shouldToggleVisibilityListener.shouldToggleVisibility(layoutContainer, p)) || (_gestureListener != null && _gestureListener.onSingleTapUp(
                        MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, (float) p.x, (float) p.y, 0)))) {
                    // do nothings
                } else {
                    // Because the condition short-circuits, onSingleTapUp is not called for a tap
                    // the visibility listener has already refused.
                    _readerBarManager.toggleMenuBrowseBar();
                }
                // Runs after either branch, so every accepted tap hides the stack bar whether or
                // not the menu bar toggled.
                _readerActivity.hideStackBar();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onCatchEndGesture(LayoutContainer layoutContainer, GestureType type, GestureDirection direction) {

    }

    @Override
    public void onGestureHandled(ITouchEventWell view, GestureType type, GestureDirection direction, Point pPrecision) {

    }

    @Override
    public void onGestureEnded(ITouchEventWell view, GestureType type, GestureDirection direction) {

    }
}

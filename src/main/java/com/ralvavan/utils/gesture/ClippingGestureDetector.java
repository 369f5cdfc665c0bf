/*
 * Each touch event goes to onTouchEvent. When a second finger goes down, it stores both start
 * points and their bounding rect, marks the gesture pending and posts _clipRunnable on the view
 * for the long-press timeout. A move beyond the touch slop, a lifted finger, a cancel event or a
 * third finger calls cancel(), which clears the flag and removes the post. If the flag is still
 * set when the runnable runs, the runnable clears it and hands the listener a copy of the rect.
 */
package com.ralvavan.utils.gesture;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Detects the clipping gesture: two fingers put down and held still for a long press. The
 * rectangle between the two fingers, in the view's coordinates, is then reported. Moving a finger
 * (a pinch or a scroll) or lifting one cancels it.
 */
public class ClippingGestureDetector {

    public interface OnClippingGestureListener {
        void onClippingGesture(Rect selectedRect);
    }

    private final View _view;
    private final OnClippingGestureListener _listener;
    private final int _touchSlop;
    private final float[] _downX = new float[2];
    private final float[] _downY = new float[2];
    private final Rect _rect = new Rect();
    /**
     * Set only while the posted runnable may still report; the runnable reads it, and onTouchEvent
     * returns it.
     */
    private boolean _pending;

    private final Runnable _clipRunnable = new Runnable() {
        @Override
        public void run() {
            if (_pending) {
                _pending = false;
                // A copy, so a later gesture that reuses _rect leaves the rect the listener got
                // unchanged.
                _listener.onClippingGesture(new Rect(_rect));
            }
        }
    };

    public ClippingGestureDetector(Context context, View view, OnClippingGestureListener listener) {
        _view = view;
        _listener = listener;
        _touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * @return true while a clipping gesture is pending
     */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    for (int i = 0; i < 2; i++) {
                        _downX[i] = event.getX(i);
                        _downY[i] = event.getY(i);
                    }
                    // Min and max make the rect independent of finger order: fingers at (100, 300)
                    // and (40, 50) give left 40, top 50, right 100, bottom 300, and the casts drop
                    // fractions.
                    _rect.set((int) Math.min(_downX[0], _downX[1]), (int) Math.min(_downY[0], _downY[1]),
                            (int) Math.max(_downX[0], _downX[1]), (int) Math.max(_downY[0], _downY[1]));
                    _pending = true;
                    // Removing first keeps a single post queued, so a repeated two-finger down
                    // restarts the wait.
                    _view.removeCallbacks(_clipRunnable);
                    _view.postDelayed(_clipRunnable, ViewConfiguration.getLongPressTimeout());
                } else {
                    cancel();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (_pending) {
                    for (int i = 0; i < Math.min(2, event.getPointerCount()); i++) {
                        if (Math.abs(event.getX(i) - _downX[i]) > _touchSlop || Math.abs(event.getY(i) - _downY[i]) > _touchSlop) {
                            cancel();
                            break;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                cancel();
                break;
            default:
                break;
        }
        return _pending;
    }

    private void cancel() {
        _pending = false;
        _view.removeCallbacks(_clipRunnable);
    }
}

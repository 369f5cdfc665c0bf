/*
 * Decides, for each touch event, whether a vertical list should keep intercepting. It stores the
 * ACTION_DOWN event, and on each ACTION_MOVE it compares the total travel from that event against
 * the system touch slop.
 */
package com.ralvavan.storekit.view.recyclerview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Gesture detector that tells {@link RecyclerViewVertical} not to intercept horizontal scrolls.
 */
public class HorizontalScrollGestureDetector {

    private Context _context;
    private MotionEvent _lastInterceptEvent;

    public HorizontalScrollGestureDetector(Context context) {
        _context = context;
    }

    public boolean onInterceptTouchEvent(MotionEvent e) {
        boolean intercept = true;
        int action = e.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // A copy is kept because the framework reuses the MotionEvent after dispatch.
            _lastInterceptEvent = MotionEvent.obtain(e);
        }

        if (action == MotionEvent.ACTION_MOVE && _lastInterceptEvent != null) {
            int dx = Math.round(e.getX() - _lastInterceptEvent.getX());
            int dy = Math.round(e.getY() - _lastInterceptEvent.getY());
            int slop = ViewConfiguration.get(_context).getScaledTouchSlop();
            // Example: dx 30, dy 10 and slop 24 count as horizontal, so false is returned and the
            // gesture is left to a horizontal child.
            if (isHorizontallyScrolling(dx, dy, slop)) {
                intercept = false;
            }
        }
        return intercept;
    }

    public boolean isHorizontallyScrolling(float distanceX, float distanceY, int slop) {
        // Equal travel on both axes counts as horizontal once it exceeds the slop.
        return Math.abs(distanceX) >= Math.abs(distanceY) && Math.abs(distanceX) > slop;
    }
}

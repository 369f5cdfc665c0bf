/*
 * A vertical RecyclerView that lets horizontal swipes through to scrollable children. Each
 * intercept check first asks a HorizontalScrollGestureDetector. When the gesture is horizontal and
 * the child under the finger implements HorizontalScrollableElementInterface and reports itself
 * scrollable, the list declines to intercept. Otherwise the normal RecyclerView logic decides.
 */
package com.ralvavan.storekit.view.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerViewVertical extends RecyclerView {

    private static final String TAG = "RecyclerViewVertical";

    private HorizontalScrollGestureDetector _horizontalScrollGestureDetector;

    public RecyclerViewVertical(Context context)
    {
        super(context);
        initializeRecycler();
    }

    public RecyclerViewVertical(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initializeRecycler();
    }

    public RecyclerViewVertical(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initializeRecycler();
    }

    private void initializeRecycler()
    {
        // Multi-touch events are not split across children.
        setMotionEventSplittingEnabled(false);
        _horizontalScrollGestureDetector = new HorizontalScrollGestureDetector(getContext());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (_horizontalScrollGestureDetector != null) {
            boolean intercept = _horizontalScrollGestureDetector.onInterceptTouchEvent(e);
            if (!intercept) {
                View childUnder = findChildViewUnder(e.getX(), e.getY());
                // A horizontal gesture over any other child still goes through the superclass
                // check.
                if (childUnder instanceof HorizontalScrollableElementInterface && ((HorizontalScrollableElementInterface) childUnder).isElementHorizontallyScrollable()) {
                    return false;
                }
            }
        }
        return super.onInterceptTouchEvent(e);
    }

    /**
     * Implemented by row views that can scroll sideways; returning false hands the decision back
     * to RecyclerView.
     */
    public interface HorizontalScrollableElementInterface {
        boolean isElementHorizontallyScrollable();
    }
}

/*
 * Turns raw touch events with two or more fingers into pinch callbacks for an
 * OnScaleCustomListener. A begin is sent when a second finger lands, a scale factor with a focus
 * point on each move, and an end when one of two fingers lifts. Each finger's trail, velocity
 * tracker and current position live in a PointerState list. A new finger's entry is picked by the
 * pointer index carried in the action; later updates pick entries by pointer id. The focus, the
 * last finger distance and the factor carry over from one event to the next inside onTouchEvent.
 */
package com.ralvavan.playerscreen.screenview;

import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import java.util.ArrayList;

public class AFMultitouchWrapper {

	private OnScaleCustomListener onScaleListener;
	/**
	 * Ratio of the current finger distance to the one from the previous move; 1 until a second
	 * move has a reference.
	 */
	private float mScaleFactor = 1.f;

	private float lastFocusX;
	private float lastFocusY;
	/**
	 * Distance between the two fingers at the previous move; 0 means no reference yet, so the next
	 * move keeps the factor at 1.
	 */
	private float lastDistance = 0;

	/**
	 * Seeds entry 0 so a first pointer has state before any ACTION_POINTER_DOWN grows the list.
	 */
	public AFMultitouchWrapper(){
		final PointerState ps = new PointerState();
		ps.mVelocity = VelocityTracker.obtain();
		mPointers.add(ps);
	}
	
	public void setOnScaleCustomListener(OnScaleCustomListener l){
		onScaleListener = l;
	}
	
	public OnScaleCustomListener getListener() {
		return onScaleListener;
	}

	private int mMaxNumPointers;
	private int mCurNumPointers;
	private boolean mCurDown;
	
    private final ArrayList<PointerState> mPointers = new ArrayList<PointerState>();

	
	/**
	 * Before Eclair this always reports one pointer, so callers treat every event there as
	 * single-touch.
	 */
	static int getPointerCount(MotionEvent event){
		boolean android2 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR;
		if (android2) {
			return event.getPointerCount();
		}
		return 1;
	}
		
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean handled = true;
		
		final int pointerCount = event.getPointerCount();
		
		// Single-finger events, including the final ACTION_UP, are not processed and return false,
		// leaving them to other handlers.
		if(pointerCount <= 1)
			return false;
		
		final int action = event.getAction();
        
        int N = mPointers.size();
        
        final int actionCode = action&MotionEvent.ACTION_MASK;
		if (actionCode == MotionEvent.ACTION_POINTER_DOWN)
		{
            // The pointer index sits in the action's index bits; for example, a third finger down
            // gives index 2.
            final int index = (action&MotionEvent.ACTION_POINTER_INDEX_MASK)
                    >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            // Grows the list until the new index exists, so the get below cannot go past the end.
            for (int i=N; i<=index; i++) {
                final PointerState newPs = new PointerState();
                newPs.mVelocity = VelocityTracker.obtain();
                mPointers.add(newPs);
            }
            
            final PointerState ps = mPointers.get(index);
            ps.mVelocity = VelocityTracker.obtain();
            ps.mCurDown = true;
            
            // Only a second finger starting a two-finger gesture begins a scale; the focus uses
            // the positions carried by this event.
            if(mPointers.size() >= 2 && onScaleListener != null && pointerCount == 2){
        		final Point pFocus = centerSegment(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
        		
        		lastFocusX = pFocus.x;
				lastFocusY = pFocus.y;
				
				// Resets the reference and the factor so the begin and the first move of a new
				// pinch do not report a ratio of an earlier pinch.
				lastDistance = 0;
				mScaleFactor = 1.f;
				
				Point p1 = new Point((int)event.getX(0), (int)event.getY(0));
				Point p2 = new Point((int)event.getX(1), (int)event.getY(1));
				onScaleListener.onScaleBegin(mScaleFactor, pFocus.x, pFocus.y, p1, p2);
            }
		}

		// Compared against the unmasked action, so only a plain up or cancel counts as the gesture
		// ending.
		mCurDown = action != MotionEvent.ACTION_UP
                && action != MotionEvent.ACTION_CANCEL;
		if (mCurDown) {
            mCurNumPointers = pointerCount;
        } else {
            mCurNumPointers = 0;
        }
        if (mMaxNumPointers < mCurNumPointers) {
            mMaxNumPointers = mCurNumPointers;
        }
        
        // Only the first two pointers of the event are recorded, since a pinch uses two fingers.
        if(mPointers.size() >= 2){
        	for (int i=0; i<2; i++) {
                try {
					// State is looked up by pointer id; any exception here is logged and that
					// pointer is skipped for this event.
					final PointerState ps = mPointers.get(event.getPointerId(i));
					
					ps.mVelocity.addMovement(event);
					// Units of 1 give velocity in pixels per millisecond.
					ps.mVelocity.computeCurrentVelocity(1);
					
					// Batched historical samples are appended before the current position so the
					// trail stays in time order.
					final int N2 = event.getHistorySize();
					for (int j=0; j<N2; j++) {
					    ps.mXs.add(event.getHistoricalX(i, j));
					    ps.mYs.add(event.getHistoricalY(i, j));
					}
					ps.mXs.add(event.getX(i));
					ps.mYs.add(event.getY(i));
					
					ps.mCurX = (int)event.getX(i);
                    ps.mCurY = (int)event.getY(i);
                    ps.mCurPressure = event.getPressure(i);
                    ps.mCurSize = event.getSize(i);
				} catch (Exception e) {
					Log.e("AFMultitouchWrapper", e.getMessage());
				}
        	}
        }

        if (actionCode == MotionEvent.ACTION_MOVE && mPointers.size() >= 2 && onScaleListener != null){
            
        	float focusX = 0;
			float focusY = 0;
			for (int i=0; i<2; i++) {
				focusX += mPointers.get(i).mCurX;
				focusY += mPointers.get(i).mCurY;
			}
			focusX /= 2;
			lastFocusX = focusX;
			focusY /= 2;
			lastFocusY = focusY;
			
			float distance = distance(mPointers.get(0).mCurX, mPointers.get(0).mCurY, mPointers.get(1).mCurX, mPointers.get(1).mCurY);	

			// The factor is incremental, not cumulative: fingers moving from 100 px apart to 120
			// px give 1.2, and the next move is measured against 120.
			if (lastDistance != 0)
				mScaleFactor = distance / lastDistance;
			lastDistance = distance;
			
			onScaleListener.onScaleEvent(mScaleFactor, focusX, focusY);
			
		}
		
		// Ends the pinch only when one of exactly two fingers lifts; the end reports the last
		// factor and last focus.
		if((action&MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP && mPointers.size() >= 2 && onScaleListener != null && pointerCount == 2){
		
        	final int index = (action&MotionEvent.ACTION_POINTER_INDEX_MASK)
					>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			final PointerState ps = mPointers.get(index);
			
		    // A NaN entry marks a break in this pointer's trail, so a later touch starts a
		    // separate stroke.
		    ps.mXs.add(Float.NaN);
            ps.mYs.add(Float.NaN);
			ps.mCurDown = false;

            onScaleListener.onScaleEnd(mScaleFactor, lastFocusX, lastFocusY);
		}
		return handled;
	}

	public static interface OnScaleCustomListener {
		public void onScaleBegin(float input, float x, float y, Point p1, Point p2);

		public void onScaleEvent(float input, float x, float y);
		
		public void onScaleEnd(float input, float x, float y);
	}

	public static class PointerState
    {
        private final ArrayList<Float> mXs = new ArrayList<Float>();
        private final ArrayList<Float> mYs = new ArrayList<Float>();

        private VelocityTracker mVelocity;
        private boolean mCurDown;
        private int mCurX;
        private int mCurY;
        private float mCurPressure;
        private float mCurSize;
        
        public PointerState()
        {

        }
    }

	/**
	 * Euclidean distance; for example (0,0) and (3,4) give 5.
	 */
	public static float distance(float x1, float y1, float x2, float y2)
	{
		return (float)Math.sqrt((x1-x2)*(x1-x2)+(y1-y2)*(y1-y2));
	}
	
	/**
	 * The midpoint is truncated to int; for example (1,1) and (2,2) give (1,1).
	 */
	public static Point centerSegment(float x1, float y1, float x2, float y2)
	{
		return new Point((int)((x1+x2)/2), (int)((y1+y2)/2));
	}
}

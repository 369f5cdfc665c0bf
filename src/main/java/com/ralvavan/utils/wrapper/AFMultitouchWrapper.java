/*
 * Turns multi-pointer MotionEvents into pinch callbacks: a second finger going down starts a
 * pinch, each move reports the finger midpoint and a scale ratio, and one of exactly two fingers
 * lifting ends it. Per-pointer state sits in mPointers, which starts with one entry and grows when
 * a higher-numbered pointer goes down, so tracing and moves need an earlier pointer-down to fill
 * two entries. Callbacks happen only once a listener is set.
 */
package com.ralvavan.utils.wrapper;

import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import java.util.ArrayList;

/**
 * Multitouch Wrapper Class
 */
public class AFMultitouchWrapper 
{
	/**
	 * Interface for Custom scale listener
	 */
	public interface OnScaleCustomListener{
		/**
		 * Called when a second pointer goes down with exactly two on screen; factor is 1, x and y
		 * are their truncated midpoint, p1 and p2 their positions.
		 */
		public void onScaleBegin(float factor,float x, float y, Point p1, Point p2);
		/**
		 * Called on each move with the distance ratio to the previous move and the midpoint of
		 * stored entries 0 and 1.
		 */
		public void onScaleEvent(float factor,float x, float y);
		/**
		 * Called when one of two pointers lifts, with the last ratio and focus.
		 */
		public void onScaleEnd(float factor,float x, float y);
	}
	
	@SuppressWarnings("unused")
	private boolean mCurDown;
	@SuppressWarnings("unused")
	private int mCurNumPointers;
	@SuppressWarnings("unused")
	private int mMaxNumPointers;

	/**
	 * Last ratio given to the listener; stays 1 until a move has an earlier distance to compare
	 * with.
	 */
	private float mScaleFactor = 1.0f;
	private float lastFocusX, lastFocusY, lastDistance = 0;
	private final ArrayList<PointerState> mPointers = new ArrayList<PointerState>();
	private OnScaleCustomListener onScaleListener;
	
	/**
	 * Constructor
	 */
	public AFMultitouchWrapper() 
	{
		// Seeds slot 0 so the first finger already has state when later pointers arrive.
		PointerState ps = new PointerState();
		ps.mVelocity = VelocityTracker.obtain();
		mPointers.add(ps);
	}
	
	/**
	 * Set On PinchScale Listener
	 * @param listener
	 */
	public void setOnScaleCustomListener(OnScaleCustomListener listener){
		this.onScaleListener = listener;
	}
	
	/**
	 * get On PinchScale Listener
	 * @return listener
	 */
	public OnScaleCustomListener getListener(){
		return onScaleListener;
	}
	
	/**
	 * get Point Count
	 * @return pointerCount
	 */
	static int getPointerCount(MotionEvent event) {
		int pointerCount = 1;
		// Reports 1 below API level 5, where MotionEvent has no multi-pointer calls, otherwise the
		// event's pointer count.
		boolean deviceSupportsMultiTouch = Integer.parseInt(Build.VERSION.SDK) >= 5;
		if (deviceSupportsMultiTouch) {
			pointerCount = event.getPointerCount();
		}
		return pointerCount;
	}
	
	/**
	 * Listener: On Touch Event
	 */
	public boolean onTouchEvent(MotionEvent event) {
	    
		int pointerCount = event.getPointerCount();
		
		// Single-pointer events return false so the caller can handle them; every multi-pointer
		// event is consumed.
		if (pointerCount > 1){   
		
            int action = event.getAction();
            int N = mPointers.size();
   
	        if ((action&MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
	            // The pointer number sits in the high action bits; masking and shifting extracts
	            // it.
	            int id = (action&MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
	            // Grows the list until the number is a valid index, e.g. number 3 with two entries
	            // adds entries 2 and 3.
	            while (N <= id) {
	                PointerState ps = new PointerState();
	                ps.mVelocity = VelocityTracker.obtain();
	                mPointers.add(ps);
	                N++;
	            }
	            PointerState ps = mPointers.get(id);
                // A fresh tracker on every pointer-down measures velocity from this touch only.
                ps.mVelocity = VelocityTracker.obtain();
                ps.mCurDown = true;
                
                if(mPointers.size() >= 2 && onScaleListener != null)
                {
                	// Only going from one to two pointers starts a pinch; a third finger going
                	// down calls no begin.
                	if(pointerCount == 2)
                	{
                		// The focus comes from the positions carried by this event.
                		Point pFocus = centerSegment(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                		lastFocusX = pFocus.x;
                		lastFocusY = pFocus.y;
                		// Resetting the distance and the factor stops the begin and the first move of a
                		// new pinch from reporting a ratio of the old pinch.
                		lastDistance = 0.0f;
                		mScaleFactor = 1.0f;
                		
                		Point p1 = new Point((int)event.getX(0), (int)event.getY(0));
                		Point p2 = new Point((int)event.getX(1), (int)event.getY(1));
                		                		
                		onScaleListener.onScaleBegin (mScaleFactor, pFocus.x, pFocus.y, p1, p2); // OnScaleStarted
                	}         	
                	
                }
            }
	        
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

            // Update pointer trace.
            if (mPointers.size() >= 2) 
            {
        	    // Only event pointers 0 and 1 are traced, looked up by pointer id; an id past the
        	    // list end throws and is just logged.
        	    for(int idx = 0; idx < 2; idx++)
        	    {
        	        try
        	        {
	    		            PointerState ps = mPointers.get(event.getPointerId(idx));
	    		            ps.mVelocity.addMovement(event);
	    		            // Units of 1 give velocity in pixels per millisecond.
	    		            ps.mVelocity.computeCurrentVelocity(1);
	    		            final int historySize = event.getHistorySize();
	    		            for (int i=0; i<historySize; i++) 
	    		            {
	    		                ps.mXs.add(event.getHistoricalX(idx, i));
	    		                ps.mYs.add(event.getHistoricalY(idx, i));
	    		            }
	    		            ps.mXs.add(event.getX(idx));
	    		            ps.mYs.add(event.getY(idx));
	    		            ps.mCurX = (int)event.getX(idx);
	    		            ps.mCurY = (int)event.getY(idx);
	    		            ps.mCurPressure = event.getPressure(idx);
	    		            ps.mCurSize = event.getSize(idx);
        	        }
        	        catch(Exception e)
        	        {
        	           Log.e("AFMultitouchWrapper",e.getMessage());
        	        }
        	    }
            } 
            
            // On Event
            if((action&MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE && mPointers.size() >= 2 && onScaleListener != null)
            {	
            	float x = 0.0f;
    	        float y = 0.0f;
    	        
    	        for(int i = 0; i < 2; i++)
    	        {
    	            x += mPointers.get(i).mCurX;
    	            y += mPointers.get(i).mCurY;
    	           
    	        }
    	        
    	        x = x / 2.0f;
    	        lastFocusX = x;
    	    	y = y / 2.0f;
    	    	lastFocusY = y;
    	        float distance = distance(mPointers.get(0).mCurX, mPointers.get(0).mCurY,mPointers.get(1).mCurX, mPointers.get(1).mCurY);
    	    	
    	    	// The ratio compares with the previous move, not the pinch start: distances 200
    	    	// then 220 give 1.1, then 231 gives 1.05; the first move after begin finds 0 and
    	    	// reports 1.
    	    	if(lastDistance != 0.0f)
    	    	{
    	    		mScaleFactor = distance / lastDistance;
    	    	}
        		lastDistance = distance;
        		onScaleListener.onScaleEvent(mScaleFactor, x, y);
            }
            
            // On End
            if ((action&MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP) 
            {
            	
            	// pointerCount still includes the lifting pointer, so 2 means the pinch drops to
            	// one finger; a lift from three or more ends nothing.
            	if(mPointers.size() >= 2 && onScaleListener != null && pointerCount == 2)
            	{
            		int id = (action&MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
            		
            		PointerState ps = mPointers.get(id);
		            // NaN entries mark a break in the stored trace between touches.
		            ps.mXs.add(Float.NaN);
		            ps.mYs.add(Float.NaN);
        		
		            ps.mCurDown = false;
		            onScaleListener.onScaleEnd(mScaleFactor, lastFocusX, lastFocusY); // OnScaleEnded
            	}
        		 
            	
	        }
	        
            return true;
		}
		
		return false;
	}
	
	/**
	 * Euclidean distance, e.g. (0,0) to (3,4) gives 5.
	 */
	static public float distance(float fromX, float fromY, float toX, float toY)
	{
		return (float) Math.sqrt( (fromX - toX)*(fromX - toX) + (fromY - toY)*(fromY - toY) );
	}
	
	/**
	 * Each coordinate is truncated by the int cast, e.g. (10,10) and (21,15) give (15,12).
	 */
	static public Point centerSegment (float x1, float y1, float x2, float y2) {
		return new Point((int)((x1 + x2) / 2.0f), (int)((y1 + y2) / 2.0f));
	}
	
	/**
	 * Pointer State Class
	 */
    public static class PointerState 
    {
        // Most recent coordinates.
        private int mCurX;
        private int mCurY;
        private float mCurSize;
        private float mCurPressure;
        private VelocityTracker mVelocity;
        private boolean mCurDown;
        
        // History.
        private final ArrayList<Float> mXs = new ArrayList<Float>();
        private final ArrayList<Float> mYs = new ArrayList<Float>();
    }
}

/*
 * A paged view that ignores its own raw touches and instead takes gestures forwarded through the
 * ITouchEventWell callbacks. beginGesture tests the screen point against the view's on-screen
 * bounds, then stops motion on a down, accepts scrolls along the orientation, or maps a tap to a
 * page. The scroll callbacks shift mOffset by the drag delta, endGesture snaps to the nearest page
 * unless the last accepted gesture was a fling, and fling animates straight to a page with the
 * BACK_OUT easing set in the constructor. Offsets run from 0 down to negative values, page n
 * sitting at -n * mPageOffset in fling.
 */
package com.ralvavan.dp.reader.gui.browsebar.stackbar;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.easing.Easing;
import com.ralvavan.utils.AnimationMultiple;

public class PagedViewEventWell extends PagedView implements ITouchEventWell
{
	/**
	 * When true, a drag that would push the offset above 0 or below the last page's offset is
	 * dropped instead of applied.
	 */
	protected boolean _lockScroll = false;
	
	/**
	 * Type of the latest gesture whose point fell inside the view; endGesture reads it to skip
	 * snapping right after a fling.
	 */
	private GestureType _lastGestureType;
	
	public void setLockScroll(boolean lockScroll) {
		_lockScroll = lockScroll;
	}
	
	public PagedViewEventWell(Context context)
	{
		super(context);
		
		// Replaces the scroll animation with one that registers this view as its listener.
		mScrollAnimation = new AnimationMultiple();
		mScrollAnimation.addAnimationMultipleListener(this);
		mScrollAnimation.setAnimationEasing(Easing.BACK_OUT);
	}	
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Returns false so raw touches are not consumed here; gestures reach this view only
		// through the ITouchEventWell methods.
		return false;
	}
	
	@Override
	public boolean beginGesture(GestureType type, GestureDirection direction, Constants.Point pPrecision)
	{
		// pPrecision is in screen coordinates, so the view's rectangle is moved into screen space
		// before the hit test.
		int[] location = new int[2];
		this.getLocationOnScreen(location);

		Rect boundsInScreen = new Rect(location[0], location[1], location[0] + this.getWidth(), location[1] + this.getHeight());
		
		boolean result = false;
		
		// A point outside the view leaves the result false and _lastGestureType unchanged.
		if (boundsInScreen.contains((int)pPrecision.x, (int)pPrecision.y))
		{
			if (type == GestureType.OnDown) 
			{
				// A down stops any running scroller, with its pending runnable, and the fling
				// animation, so the content halts under the finger.
				if (!mScroller.isFinished()) 
				{
					mScroller.forceFinished(true);
					mHandler.removeCallbacks(mScrollerRunnable);
				}

				if (mScrollAnimation!= null && mScrollAnimation.isAnimationRunning()) 
					mScrollAnimation.stopAnimation();
			}
			// orientation 0 is horizontal, 1 is vertical
			else if ( (type == GestureType.ScrollHorizontal && mOrientation == 0)
					|| (type == GestureType.ScrollVertical && mOrientation == 1)) 
			{
				result = true;
			}
			else if (type == GestureType.SingleTapUp && mOnPagedItemClickListener != null) 
			{
				// The tap is made relative to the view, then offset by the scroll to get a page
				// index; e.g. horizontal, view at x=100, tap at x=350, mOffset=-600, page step
				// 300: (250 + 600) / 300 = 2.83, so page 2. The view size is the step when
				// mPageOffset is -1.
				int mousePos = (int) (mOrientation == 0 ? pPrecision.x : pPrecision.y);
				mousePos -= mOrientation == 0 ? location[0] : location[1]; 
				
				int size = mOrientation == 0 ? getWidth() : getHeight();
				int pageSize = mPageOffset == -1 ? size : mPageOffset;

				int pageIndex = (int) Math.floor(((float)(Math.abs(mousePos) + Math.abs(mOffset))) / (float)pageSize);
				
				View child = mActiveViews.get(pageIndex);
				
				// No active view at that index leaves the tap unhandled.
				if (child != null) 
				{
					performOnClick(child, pageIndex);
					result = true;
				}
			}
			
			_lastGestureType = type;
		}

		return result;
	}
	
	@Override
	public boolean endGesture(GestureType type, GestureDirection direction)
	{
		boolean isHandled = false;

		// After a fling the animation already targets a page, so no snap is started.
		if(_lastGestureType != GestureType.Fling)
		{
			if((type == GestureType.ScrollHorizontal && mOrientation == 0)
					|| (type == GestureType.ScrollVertical && mOrientation == 1))
			{
				isHandled = true;

				// Snap target: an offset above 0 goes to the first page, one below the last page's
				// offset goes to the last, otherwise it rounds to the nearest page, e.g. -450 with
				// a 300 step gives 1.5, rounded to 2.
				setOffset(mOffset);
				
				if (mOffset > 0)
					this.smoothScrollToPage(0);
				else if (mOffset < getOffsetForPage(mPageCount-1))
					this.smoothScrollToPage(mPageCount-1);
				else
					this.smoothScrollToPage(Math.round((float) Math.abs(mOffset) / mPageOffset));
			}
		}

		return isHandled;
	}
	
	@Override
	public boolean scale(float scaleFactor, float pivotX, float pivotY) {
		return false;
	}
	
	@Override
	public boolean scrollHorizontal(MotionEvent e, float decalX) 
	{
		boolean result = false;
		
		if (mOrientation == 0) 
		{
			final int distance = (int) decalX;
			// The offset moves opposite to the delta; true is returned for any call in horizontal
			// orientation even when the lock drops the move.
			int newOffset = mOffset - distance;
			
			if (!_lockScroll || (newOffset <= 0 && newOffset >= getOffsetForPage(mPageCount-1)))
			{
				setOffset(newOffset);
				performStartTracking();
			}
			
			result = true;
		}
		
		return result;
	}

	
	@Override
	public boolean scrollVertical(MotionEvent e, float decalY) 
	{
		boolean result = false;
		
		if (mOrientation == 1) 
		{
			final int distance = (int) decalY;
			// Same rule as scrollHorizontal, for vertical orientation.
			int newOffset = mOffset - distance;
			
			if (!_lockScroll || (newOffset <= 0 && newOffset >= getOffsetForPage(mPageCount-1)))
			{
				setOffset(newOffset);
				performStartTracking();
			}
			
			result = true;
		}
		
		return result;
	}

	@Override
	public boolean fling(float e1, float e2) 
	{
		int velocity = mOrientation == 0 ? (int) e1 : (int) e2;

		int dec = 1;
		if (velocity < 0)
			dec = -1;
		
		// Projected travel grows with the square of the velocity and keeps its sign; e.g. velocity
		// -1200 gives -1200 * -0.5 / 3 * -1 = -200 added to the offset.
		float finalVal = mOffset + velocity * (velocity / 2400.0f) / 3.0f * dec;
		
		if (finalVal > 0)
			finalVal = 0;
		
		if (finalVal < getOffsetForPage(mPageCount-1))
			finalVal = getOffsetForPage(mPageCount-1);
		
		// The projected offset is clamped to the scroll range, turned into a page index clamped to
		// [0, mPageCount-1], then set to that page's exact offset.
		int indexPage = Math.round(Math.abs(finalVal) / mPageOffset);
		
		if (indexPage < 0)
			indexPage = 0;
		
		if (indexPage > mPageCount-1)
			indexPage = mPageCount-1;
		
		finalVal = -(mPageOffset * indexPage);
		
		if (!mScroller.isFinished()) {
			mScroller.forceFinished(true);
			mHandler.removeCallbacks(mScrollerRunnable);
		}

		if (mScrollAnimation != null && mScrollAnimation.isAnimationRunning()) 
			mScrollAnimation.stopAnimation();

		// Animates from the current offset to the page offset over 1000; the fling is always
		// reported as handled.
		mScrollAnimation.startAnimation(mOffset, finalVal, 1000);
		
		return true;
	}
}

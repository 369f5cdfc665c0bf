/*
 * Turns a single fling into at most one screen change on a PagerLayout and ignores drags: the move
 * methods only return true, the up event does nothing, and beginGesture claims every Fling. fling
 * follows the dominant velocity axis, and each axis handler acts only when the pager's orientation
 * matches that axis, stepping one screen by the sign of the velocity, reversed under inversed
 * reading.
 */
package com.ralvavan.dp.reader.widget.pager.eventwell;

import android.view.MotionEvent;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.widget.pager.PagerLayout;

public class PagerLayoutSwipeEventWell extends PagerLayoutEventWell {
	
	public PagerLayoutSwipeEventWell(PagerLayout pagerLayout) {
		super(pagerLayout);
		_pagerLayout.setActivatedDefaultTouchEvent(false);
	}
	
	public AVEDocument.NavigationModeType getSwitchPageEventType() {
		return AVEDocument.NavigationModeType.SWIPE;
	}
	
	@Override
	public ViewGroup getNewLayout() {
		return _pagerLayout;
	}
	
	@Override
	public void actionEventDown() {
		if (!_pagerLayout.getScroller().isFinished()) {
			_pagerLayout.getScroller().abortAnimation();
		}
		// The state is read after the abort attempt, so it is SCROLLING only if the scroller still
		// reports unfinished.
		mTouchState = _pagerLayout.getScroller().isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
	}
	
	@Override
	public boolean actionEventMoveX(MotionEvent event, int deltaX) {
	    return true;
	}
	
	@Override
	public boolean actionEventMoveY(MotionEvent event, int deltaY) {
	    return true;
	}
	
	@Override
	public void actionEventUp() {
	}
	
	@Override
	public boolean beginGesture(ITouchEventWell.GestureType type, ITouchEventWell.GestureDirection direction,
			Constants.Point point) {
		boolean isHandled = super.beginGesture(type, direction, point);
		// A Fling is claimed even when the base class declines it.
		if (type == ITouchEventWell.GestureType.Fling) {
			isHandled = true;
		}
		
		return isHandled;
	}
	
	@Override
	public boolean fling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {		
		// Ties go to X, so on a vertical pager a fling of (300, -300) changes nothing, because
		// actionFlingX ignores non-horizontal orientation.
		if (Math.abs(velocityX) >= Math.abs(velocityY))
			actionFlingX(velocityX);
		else
			actionFlingY(velocityY);
		// Reports the fling handled even when no screen changes.
		return true;
	}

	public void actionFlingX(float velocityX) {
		if (velocityX != 0) {
			// Orientation 0 is horizontal
			if (_pagerLayout.getOrientation() == 0) {
				int destScreen = -1;
				int currentScreen = _pagerLayout.getCurrentScreen();
				
				if (!_pagerLayout.isInversedReading()) {
					// Without inversion, negative velocity advances; e.g. screen 2 of 5 children
					// with velocityX -900 goes to screen 3, while at the last screen nothing
					// happens.
					if (velocityX < 0 && currentScreen < _pagerLayout.getChildCount() - 1) {
						destScreen = currentScreen + 1;
					} else if (velocityX > 0 && currentScreen > 0) {
						destScreen = currentScreen - 1;
					}
				}else{
					if (velocityX > 0 && currentScreen < _pagerLayout.getChildCount() - 1) {
						destScreen = currentScreen + 1;
					} else if (velocityX < 0 && currentScreen > 0) {
						destScreen = currentScreen - 1;
					}
				}
				if (destScreen != -1) {
					_pagerLayout.onSnapToScreen(this, destScreen);
					// Only the horizontal path also announces the switch through
					// performScreenBeginSwitching; the vertical path at the snap below calls
					// onSnapToScreen alone.
					_pagerLayout.performScreenBeginSwitching(this, destScreen);
				}
			}
		}
	}
	
	public void actionFlingY(float velocityY) {
		if (velocityY != 0) {
			// Orientation 1 is vertical
			if (_pagerLayout.getOrientation() == 1) {
				final int currentScreen = _pagerLayout.getCurrentScreen();
				int destScreen = -1;
				
				if (!_pagerLayout.isInversedReading()) {
					if (velocityY < 0 && currentScreen < _pagerLayout.getChildCount() - 1) {
						destScreen = currentScreen + 1;
					} else if (velocityY > 0 && currentScreen > 0) {
						destScreen = currentScreen - 1;
					}
				}else{
					if (velocityY > 0 && currentScreen < _pagerLayout.getChildCount() - 1) {
						destScreen = currentScreen + 1;
					} else if (velocityY < 0 && currentScreen > 0){
						destScreen = currentScreen - 1;
					}
				}
				if (destScreen != -1) {
					_pagerLayout.onSnapToScreen(this, destScreen);
				}
			}
		}
	}
	
	// State definitions
    protected static final int TOUCH_STATE_REST = 0;
    protected static final int TOUCH_STATE_SCROLLING = 1;
    // Variables
    protected int mTouchState = TOUCH_STATE_REST;

}

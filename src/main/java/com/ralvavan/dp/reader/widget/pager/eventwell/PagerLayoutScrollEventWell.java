/*
 * Drives a PagerLayout's drag-to-page navigation: each move scrolls the pager by the finger's
 * delta, clamped to the content bounds, and the release picks whether to snap to a neighbouring
 * screen, back to the current one, or to the pager's own nearest destination. For each axis, the
 * move methods keep a signed running distance and the first nonzero delta. The distance picks the
 * tentative next screen and is tested against a half-screen threshold on release, while sign
 * comparisons set the returned validation flag and decide whether a later fling is blocked.
 * isHandledScroll clears that state, actionEventDown sets the touch state, and actionEventUp reads
 * the velocity tracker the move methods fill, then returns to rest. Inversed reading swaps which
 * direction means previous and next.
 */
package com.ralvavan.dp.reader.widget.pager.eventwell;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.widget.pager.PagerLayout;

public class PagerLayoutScrollEventWell extends PagerLayoutEventWell {

	public PagerLayoutScrollEventWell(PagerLayout pagerLayout) {
		super(pagerLayout);
		_pagerLayout.setActivatedDefaultTouchEvent(false);
	}

	public AVEDocument.NavigationModeType getSwitchPageEventType() {
		return AVEDocument.NavigationModeType.SCROLL;
	}

	@Override
	public ViewGroup getNewLayout() {
		return _pagerLayout;
	}

	/**
	 * Signed running drag distance on X since the last reset; same-direction deltas add to it,
	 * while an opposite delta shrinks it toward zero and never carries it past zero.
	 */
	private int _scrollDistanceX = 0;
	/**
	 * First nonzero X delta since the last reset; only its sign is used, as the gesture's initial
	 * direction.
	 */
	private int _initX = 0;
	
	private int _scrollDistanceY = 0;
	private int _initY = 0;
	
	/**
	 * Set by the move methods when the latest nonzero delta opposes the initial direction;
	 * actionEventUp then turns a fast release into a return to the current screen.
	 */
	private boolean _needBlockNextFling = false;
	
	@Override
	public void actionEventDown() {
		if (!_pagerLayout.getScroller().isFinished()) {
			_pagerLayout.abortScrollerAnimation();
		}
		// The state is read after the abort attempt, so it is SCROLLING only if the scroller still
		// reports unfinished.
		mTouchState = _pagerLayout.getScroller().isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
	}
	
	@Override
	public boolean actionEventMoveX(MotionEvent event, int deltaX) {
		// Each move feeds the velocity tracker that actionEventUp reads on release.
		_pagerLayout.buildVelocityTracker(event);
		int deltaBis = deltaX;
		
		// Stays zero until a nonzero delta arrives, so a leading zero delta does not fix the
		// direction.
		if (_initX == 0) {
			_initX = deltaX;
		}
		
		if (deltaX != 0)
			mTouchState = TOUCH_STATE_SCROLLING;
		
		int absPreviousX = Math.abs(_scrollDistanceX);
		int absDeltaX = Math.abs(deltaX);
		int absInitX = Math.abs(_initX);
		
		boolean result;
		// True when the delta does not oppose the running distance, including when either is zero;
		// then the delta is simply added.
		boolean debordement = (_scrollDistanceX <= 0 && deltaX <= 0) || (_scrollDistanceX >= 0 && deltaX >= 0);
		
		if (!debordement) {
			// Smaller reversal: the full delta scrolls and the distance shrinks, e.g. distance 30
			// with delta -10 gives distance 20 and a -10 scroll.
			if (absPreviousX > absDeltaX) {
				deltaBis = deltaX;
				if (_scrollDistanceX != 0) {
					_scrollDistanceX = (absPreviousX - absDeltaX) * (_scrollDistanceX/absPreviousX);
				}
			} else {
				// Reversal at least as large as the distance: the scroll is cut to exactly undo it
				// and the distance lands on zero, e.g. distance 30 with delta -50 gives deltaBis
				// -30 and distance 0.
				deltaBis = absPreviousX * (deltaX/absDeltaX);
				_scrollDistanceX += deltaBis;
			}
		} else {
			_scrollDistanceX += deltaX;
		}
		
		if (mTouchState == TOUCH_STATE_SCROLLING) {
			int scrollX = _pagerLayout.getScrollX();
			int destinationScreen = -1;
			int currentScreen = _pagerLayout.getCurrentScreen();
			
			if (!_pagerLayout.isInversedReading()) {
				// The sign of the running distance, not of this delta, picks the tentative
				// neighbour: negative points to the previous screen, positive to the next, and
				// nothing is set at either end.
				if (_scrollDistanceX < 0) {
					if (currentScreen > 0)
						destinationScreen = currentScreen - 1;
				} else if (_scrollDistanceX > 0 && currentScreen < _pagerLayout.getChildCount() - 1) {
					destinationScreen = currentScreen + 1;
				}
				
				if (destinationScreen >= 0)
					_pagerLayout.setTmpNextScreen(destinationScreen);	
				// Scrolling toward lower x is clamped so scrollX does not go below zero, e.g.
				// scrollX 20 and deltaBis -50 scroll by only -20.
				if (deltaBis < 0) {
					if (scrollX > 0) {
						int availableToScroll = Math.max(-scrollX, deltaBis);
						_pagerLayout.scrollBy(availableToScroll, 0);
					}
				} else if (deltaBis > 0) {
					// Room left before the last child's right edge meets the pager's right side;
					// with right 3000, scrollX 1900 and width 1080, at most 20 more pixels scroll.
					int availableToScroll = _pagerLayout.getChildAt(_pagerLayout.getChildCount() - 1).getRight()
							- scrollX - _pagerLayout.getWidth();
					if (availableToScroll > 0) {
						_pagerLayout.scrollBy(Math.min(availableToScroll, deltaBis), 0);
					}
				}			
			} else {
				// Under inversed reading the directions swap and content lies at negative scroll
				// offsets, bounded by the last child's left edge on one side and by zero on the
				// other.
				if (_scrollDistanceX > 0) {
					if (currentScreen > 0) {
						destinationScreen = currentScreen - 1;
					}
				} else if (_scrollDistanceX < 0 && currentScreen < _pagerLayout.getChildCount() - 1) {
					destinationScreen = currentScreen + 1;
				}
				
				if (destinationScreen >= 0)
					_pagerLayout.setTmpNextScreen(destinationScreen);
				if (deltaBis < 0) {
					int availableToScroll = _pagerLayout.getChildAt(_pagerLayout.getChildCount() -1) .getLeft() -
							scrollX;
					if (availableToScroll < 0) {
						_pagerLayout.scrollBy(Math.max(availableToScroll, deltaBis), 0);
					}
				} else if (deltaBis > 0) {
					if (scrollX < 0) {
				        int availableToScroll = Math.min(-scrollX, deltaBis);
						_pagerLayout.scrollBy(availableToScroll, 0);
					}
				}
			}
			
		}
		//Calcul si la validation du gesture est possible
				absPreviousX = Math.abs(_scrollDistanceX);
				// True while the running distance still points the same way as the first delta, or
				// when it is zero; a drag that crosses back past its origin returns false.
				if (absPreviousX != 0) {
					result = _initX/absInitX == _scrollDistanceX/absPreviousX;
				} else 
					result = true;
				
				// Recomputed on every nonzero delta, so only the latest move's direction counts.
				if (absDeltaX != 0)
					_needBlockNextFling = _initX/absInitX == deltaX/absDeltaX ? false : true;
		
		return result;
	}

	@Override
	public boolean actionEventMoveY(MotionEvent event, int deltaY) {
		_pagerLayout.buildVelocityTracker(event);
		if (deltaY != 0)
			mTouchState = TOUCH_STATE_SCROLLING;
		
		int deltaBis = deltaY;
		
		if (_initY == 0) {
			_initY = deltaY;
		}
		
		if (deltaY != 0)
			mTouchState = TOUCH_STATE_SCROLLING;
				
		int absPreviousY = Math.abs(_scrollDistanceY);
		int absDeltaY = Math.abs(deltaY);
		int absInitY = Math.abs(_initY);
		
		boolean result;
		// Same accumulation, neighbour choice and clamping as actionEventMoveX, applied to Y with
		// getScrollY, the last child's bottom or top edge and the pager's height.
		boolean debordement = (_scrollDistanceY <= 0 && deltaY <= 0) || (_scrollDistanceY >= 0 && deltaY >= 0);
		if (!debordement) {
			if (absPreviousY > absDeltaY) {
				deltaBis = deltaY;
				if (_scrollDistanceY != 0) {
					_scrollDistanceY = (absPreviousY - absDeltaY) * (_scrollDistanceY/absPreviousY);
				}
			} else {
				deltaBis = absPreviousY * (deltaY/absDeltaY);
				_scrollDistanceY += deltaBis;
			}
		} else {
			_scrollDistanceY += deltaY;
		}
				
		if (mTouchState == TOUCH_STATE_SCROLLING) {			
			int scrollY = _pagerLayout.getScrollY();
			int currentScreen = _pagerLayout.getCurrentScreen();
			
			int destinationScreen = -1;
			
			if (!_pagerLayout.isInversedReading()) {
				if (_scrollDistanceY < 0) {
					if (currentScreen > 0) {
						destinationScreen = currentScreen - 1;
					}
				} else if (_scrollDistanceY > 0 && currentScreen < _pagerLayout.getChildCount() - 1) {
					destinationScreen = currentScreen + 1;
				}
				
				if (destinationScreen >= 0)
					_pagerLayout.setTmpNextScreen(destinationScreen);
				if (deltaBis < 0) {
					if (scrollY > 0) {
						_pagerLayout.scrollBy(0, Math.max(-scrollY, deltaBis));
					}
				} else if (deltaBis > 0) {
					int availableToScroll = _pagerLayout.getChildAt(_pagerLayout.getChildCount() - 1).getBottom()
							- scrollY - _pagerLayout.getHeight();
					if (availableToScroll > 0) {
						_pagerLayout.scrollBy(0, Math.min(availableToScroll, deltaBis));
					}
				}
			} else {
				if (_scrollDistanceY > 0) {
					if (currentScreen > 0) {
						destinationScreen = currentScreen - 1;
					}
				} else if (_scrollDistanceY < 0 && currentScreen < _pagerLayout.getChildCount() - 1) {
					destinationScreen = currentScreen + 1;
				}
				
				if (destinationScreen >= 0)
					_pagerLayout.setTmpNextScreen(destinationScreen);
				if (deltaBis < 0) {
					int availableToScroll = _pagerLayout.getChildAt(_pagerLayout.getChildCount() -1) .getTop() -
							scrollY;
					if (availableToScroll < 0) {
						_pagerLayout.scrollBy(0, Math.max(availableToScroll, deltaBis));
					}
				} else if (deltaBis > 0) {
					if (scrollY < 0) {
				        int availableToScroll = Math.min(-scrollY, deltaBis);
						_pagerLayout.scrollBy(0, availableToScroll);
					}
				}
			}
			
		}
		
		//Calcul si la validation du gesture est possible
		absPreviousY = Math.abs(_scrollDistanceY);
		if (absPreviousY != 0) {
			result = _initY/absInitY == _scrollDistanceY/absPreviousY;
		} else 
			result = true;
		
		if (absDeltaY != 0)
			_needBlockNextFling = _initY/absInitY == deltaY/absDeltaY ? false : true;
		
		return result;
	}

    // The velocity at which a fling gesture will cause us to snap to the next screen
    private static final int SNAP_VELOCITY = 700;		
	@Override
	public void actionEventUp() {
    	if (mTouchState == TOUCH_STATE_SCROLLING) {
			_pagerLayout.onNewFlingStart();
			final VelocityTracker velocityTracker = _pagerLayout.getVelocityTracker();
			// Velocity in pixels per second, capped at the pager's maximum velocity.
			velocityTracker.computeCurrentVelocity(1000, _pagerLayout.getMaximumVelocity());

			int velocityX = (int) velocityTracker.getXVelocity();
			int velocityY = (int) velocityTracker.getYVelocity();

			int destinationScreen = -1;

			int currentScreen = _pagerLayout.getCurrentScreen();
			
			// Half the pager size is the distance threshold: a drag beyond it changes screen even
			// without a fast release.
			int halfScreenWidth = _pagerLayout.getWidth() / 2;
			int halfScreenHeight = _pagerLayout.getHeight() / 2;
			
			// Orientation 0 is horizontal, 1 is vertical
			if(!_pagerLayout.isInversedReading()){
				if (_pagerLayout.getOrientation() == PagerLayout.HORIZONTAL) {
					// Positive velocity, or a negative distance past half width, means previous;
					// e.g. distance -600 on a 1080-wide pager passes because 600 > 540. When this
					// holds at screen 0 the next-screen branch is not tried and the destination
					// stays -1.
					if (velocityX > SNAP_VELOCITY
							|| (_scrollDistanceX < 0 && Math.abs(_scrollDistanceX) > halfScreenWidth)) {
						// Fling hard enough to go to the previous screen.
						// Don't fling across more than one screen at a time.
						if (currentScreen > 0)
							destinationScreen = currentScreen - 1;
					} else if ((velocityX < -SNAP_VELOCITY
							|| (_scrollDistanceX > 0 && _scrollDistanceX > halfScreenWidth))
							&& currentScreen < _pagerLayout.getChildCount() - 1) {
						// Fling hard enough to go to the next screen.
						// Don't fling across more than one screen at a time.
						destinationScreen = currentScreen + 1;

					}
				} else {
					if (velocityY > SNAP_VELOCITY
							|| (_scrollDistanceY < 0 && Math.abs(_scrollDistanceY) > halfScreenHeight)) {
						// Fling hard enough to go to the previous screen.
						// Don't fling across more than one screen at a time.
						if (currentScreen > 0)
							destinationScreen = currentScreen - 1;
					} else if ((velocityY < -SNAP_VELOCITY
							|| (_scrollDistanceY > 0 && _scrollDistanceY > halfScreenHeight))
							&& currentScreen < _pagerLayout.getChildCount() - 1) {
						// Fling hard enough to go to the next screen.
						// Don't fling across more than one screen at a time.
						destinationScreen = currentScreen + 1;
					}
				}
			}else{
				if (_pagerLayout.getOrientation() == PagerLayout.HORIZONTAL) {
					// Inversed reading mirrors the tests above: negative velocity or a positive
					// distance past half the size means previous.
					if (velocityX < -SNAP_VELOCITY
							|| (_scrollDistanceX > 0 && _scrollDistanceX > halfScreenWidth)) {
						// Fling hard enough to go to the previous screen.
						// Don't fling across more than one screen at a time.
						if (currentScreen > 0)
							destinationScreen = currentScreen - 1;
					} else if ((velocityX > SNAP_VELOCITY
							|| (_scrollDistanceX < 0 && Math.abs(_scrollDistanceX) > halfScreenWidth))
							&& currentScreen < _pagerLayout.getChildCount() - 1) {
						// Fling hard enough to go to the next screen.
						// Don't fling across more than one screen at a time.
						destinationScreen = currentScreen + 1;
					}
				} else {
					if (velocityY < -SNAP_VELOCITY
							|| (_scrollDistanceY > 0 && _scrollDistanceY > halfScreenHeight)) {
						// Fling hard enough to go to the previous screen.
						// Don't fling across more than one screen at a time.
						if (currentScreen > 0)
							destinationScreen = currentScreen - 1;
					} else if ((velocityY > SNAP_VELOCITY
							|| (_scrollDistanceY < 0 && Math.abs(_scrollDistanceY) > halfScreenHeight))
							&& currentScreen < _pagerLayout.getChildCount() - 1) {
						// Fling hard enough to go to the next screen.
						// Don't fling across more than one screen at a time.
						destinationScreen = currentScreen + 1;
					}
				}
			}
			
			if (_pagerLayout.getOrientation() == PagerLayout.HORIZONTAL) {
				// A release faster than SNAP_VELOCITY that either reversed direction last or found
				// no neighbour is forced back to currentScreen; e.g. velocityX 900 at screen 0
				// snaps to screen 0 instead of reaching onSnapToDestination.
				if (Math.abs(velocityX) > SNAP_VELOCITY && (_needBlockNextFling || destinationScreen == -1)) {
					//Forcer le retour sur la page courante
					destinationScreen = currentScreen;
					_needBlockNextFling = false;						
				}
			} else if (_pagerLayout.getOrientation() == 1) {
				if (Math.abs(velocityY) > SNAP_VELOCITY && (_needBlockNextFling || destinationScreen == -1)) {
					//Forcer le retour sur la page courante
					destinationScreen = currentScreen;
					_needBlockNextFling = false;
				}
			}
			
			// A destination of -1 remains only for slow releases with less than half a screen of
			// distance, and the pager chooses the target itself.
			if (destinationScreen != -1) {
				// Trigger a new Fling
				_pagerLayout.onSnapToScreen(this, destinationScreen);
			} else {
				_pagerLayout.onSnapToDestination(this);
			}
            
            _pagerLayout.recycleVelocityTracker();
    	}
        // The state returns to rest on every up event, including when no scroll happened.
        mTouchState = TOUCH_STATE_REST;
	}
	
	  public boolean isHandledScroll(ITouchEventWell.GestureType direction, ITouchEventWell.GestureDirection scrollDirection){
		  // Clears the per-gesture accumulators so the sign checks never compare against an
		  // earlier gesture's first delta.
		  _scrollDistanceX = 0;
		  _initX = 0;
		  _scrollDistanceY = 0;
		  _initY = 0;
		  _needBlockNextFling = false;
		  return super.isHandledScroll(direction, scrollDirection);
	  }	
	
	// State definitions
    protected static final int TOUCH_STATE_REST = 0;
    protected static final int TOUCH_STATE_SCROLLING = 1;
    // Variables
    protected int mTouchState = TOUCH_STATE_REST;
}

/*
 * Routes the touch gestures of a PagerLayout to subclass hooks, which define what a drag actually
 * does. beginGesture skips all handling while the current layout container's navigation or
 * animations are running. Otherwise it snapshots the layout's scroll bounds, claims scrolls along
 * the layout's orientation when isHandledScroll agrees, and posts the tap and double-tap
 * runnables. scrollHorizontal and scrollVertical forward deltas to actionEventMoveX/Y, and
 * endGesture calls actionEventUp and clears the per-gesture axis flags. An optional
 * CustomHandledScroll can veto a scroll before the edge checks run.
 */
package com.ralvavan.dp.reader.widget.pager.eventwell;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.navigation.ILayoutPager;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainerAnimManager;
import com.ralvavan.dp.reader.engine.navigation.Pager;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.readingmotion.INavigationManager;
import com.ralvavan.dp.reader.widget.pager.PagerLayout;
import com.ralvavan.utils.DeviceUtils;

/**
 * Event well pour PagerLayout.<br>
 * Subclasses selon composant graphique (scroll/swipe/tab)
 */
public abstract class PagerLayoutEventWell implements ITouchEventWell {

    /**
     * Pager layout associé à l'event well.
     */
    protected PagerLayout _pagerLayout;
    /**
     * Element permettant de savoir si l'event well peut se déplacer
     */
    private boolean _isAllowedCatchScrollEvent;

    // Action à faire au doubleClick
    private Runnable _actionDoubleClickRunnable;
    /**
     * Posted on the layout for SingleTapUpConfirmed gestures; when null, single taps are not
     * claimed.
     */
    private Runnable _actionOnClickRunnable;

    /**
     * Set by beginGesture when a scroll along the layout's own axis starts, and cleared by
     * endGesture on any scroll end. While one is set, scrolls on the other axis are also claimed.
     */
    protected boolean _isHandledScrollHorizontal;
    protected boolean _isHandledScrollVertical;

    /**
     * Rect pour limiter le scroll
     */
    protected Rect _scrollBounds = new Rect();

    /**
     * custom handled scroll
     */
    private CustomHandledScroll _customHandledScroll;

    /**
     * Scroll catching starts enabled; the other flags start false and the runnables start null
     * until their setters are called.
     */
    public PagerLayoutEventWell(PagerLayout pagerLayout) {
	_pagerLayout = pagerLayout;
	_isAllowedCatchScrollEvent = true;
    }

    /**
     * Type d'événement utilisé.
     * 
     * @return
     */
    public abstract AVEDocument.NavigationModeType getSwitchPageEventType();

    /**
     *
     * @return newLayout à add au pagerLayout
     */
    public abstract ViewGroup getNewLayout();

    /**
     * Définis si l'EventWell est capable de recevoir l'event scroll ou pas.
     * 
     * @param catchedScrollEvent
     */
    public void setAllowedCatchScrollEvent(boolean catchedScrollEvent) {
	// When false, scrollHorizontal and scrollVertical skip the move hooks and report
	// DispatchNotHandled.
	_isAllowedCatchScrollEvent = catchedScrollEvent;
    }

    /**
     * Retourne si l'event scroll peut être traité.
     * 
     * @return
     */
    public boolean isAllowedCatchedScrollEvent() {
	return _isAllowedCatchScrollEvent;
    }

    // ========================================================================
    // Getters/Setters Properties

    /**
     * Returns PagerLayout linked to EventWell.
     * 
     * @return
     */
    public PagerLayout getPagerLayout() {
	return _pagerLayout;
    }

    /**
     * Définit l'action à réaliser au doubleClick
     * 
     * @param r
     */
    public void setActionOnDoubleClick(Runnable r) {
	_actionDoubleClickRunnable = r;
    }

    public void setActionOnClick(Runnable actionOnClickRunnable) {
	_actionOnClickRunnable = actionOnClickRunnable;
    }

    // ========================================================================
    // Implementation of ITouchEventWell

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isContainsGesture(Constants.Point pointToMove) {
	// Every point is accepted, so this well never filters gestures by position.
	return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean beginGesture(GestureType type, GestureDirection direction, Constants.Point pointMoving) {
	boolean isHandledEvent = false;

	// Stays false unless the layout is a Pager whose current layout pager has a container; any
	// other PagerLayout is treated as idle.
	boolean isAnimationRunning = false;
	if (_pagerLayout != null) {
	    // Dis si l'animation est en train de ce jouer
	    if (_pagerLayout instanceof Pager) {
		ILayoutPager layoutPager = ((Pager) _pagerLayout).getCurrentLayoutPager();
		if ((layoutPager != null) && (layoutPager.getLayoutContainer() != null)) {
		    LayoutContainer layoutContainer = layoutPager.getLayoutContainer();

		    INavigationManager navigationManager = layoutContainer.getNavigationManager();
		    LayoutContainerAnimManager layoutContainerAnimManager = layoutContainer.getAnimationsManager();

		    // The well counts as busy only while the navigation manager runs and either it or the
		    // container animation manager is animating. A running manager with no animation still
		    // lets gestures through.
		    if ((navigationManager != null) && (navigationManager.isRunning())
			    && (navigationManager.isAnimationRunning()
				    || ((layoutContainerAnimManager != null) && (layoutContainerAnimManager.isRunning())))) {

			isAnimationRunning = true;
		    } else {
			isAnimationRunning = false;
		    }
		}
	    }

	    // While animating, nothing is claimed and the scroll bounds keep their previous snapshot.
	    if (!isAnimationRunning) {
		// Recup des bounds au moment de l'event
		_scrollBounds = _pagerLayout.getScrollBounds();

		// Orientation : 0 = horizontal, 1 = vertical
		if (((type == GestureType.ScrollHorizontal) && (_pagerLayout.getOrientation() == 0))
			|| ((type == GestureType.ScrollVertical)
				&& (_pagerLayout.getOrientation() == 1))) {

		    if ((type == GestureType.ScrollHorizontal) && (_pagerLayout.getOrientation() == 0)) {
			_isHandledScrollHorizontal = true;
		    }
		    if ((type == GestureType.ScrollVertical) && (_pagerLayout.getOrientation() == 1)) {
			_isHandledScrollVertical = true;
		    }

		    // actionEventDown fires only when the axis matches and the custom hook and edge checks
		    // both accept the scroll. The axis flag is set even when they refuse.
		    if (((type == GestureType.ScrollHorizontal) || (type == GestureType.ScrollVertical))
			    && isHandledScroll(type, direction)) {

			isHandledEvent = true;
			actionEventDown();
		    }
		}

		// Cross-axis case: a vertical scroll is claimed during a handled horizontal gesture, and
		// vice versa, so the perpendicular motion is not given to another well.
		if (((type == GestureType.ScrollHorizontal) && (_isHandledScrollVertical))
			|| ((type == GestureType.ScrollVertical) && (_isHandledScrollHorizontal))) {
		    isHandledEvent = true;
		}

		if ((type == GestureType.DoubleTap) && (_actionDoubleClickRunnable != null)) {
		    // Posting runs the action later on the layout's queue rather than inside gesture
		    // dispatch.
		    _pagerLayout.post(_actionDoubleClickRunnable);
		    isHandledEvent = true;
		}

		if ((type == GestureType.SingleTapUpConfirmed) && (_actionOnClickRunnable != null)) {
		    _pagerLayout.post(_actionOnClickRunnable);
		    isHandledEvent = true;
		}
	    }
	}
	return isHandledEvent;
    }

    /**
     * Calls when the gesture ends.
     */
    public abstract void actionEventUp();

    /**
     * Calls when the gesture starts.
     */
    public abstract void actionEventDown();

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean endGesture(GestureType type, GestureDirection direction) {
	boolean isHandledEvent = false;

	if (_pagerLayout != null) {
	    // Only horizontal ends report the finished scroll, with the current screen, to the layout;
	    // vertical ends only call actionEventUp.
	    if ((type == GestureType.ScrollHorizontal) && (_pagerLayout.getOrientation() == 0)) {
		_pagerLayout.performHorizontalScrollFinished(this, _pagerLayout.getCurrentScreen());
		isHandledEvent = true;
		actionEventUp();
	    }
	    if ((type == GestureType.ScrollVertical) && (_pagerLayout.getOrientation() == 1)) {
		isHandledEvent = true;
		actionEventUp();
	    }

	    // Clearing both flags on either scroll type ends any cross-axis claim, whatever
	    // orientation the layout has.
	    if ((type == GestureType.ScrollHorizontal) || (type == GestureType.ScrollVertical)) {
		_isHandledScrollHorizontal = false;
		_isHandledScrollVertical = false;
	    }
	}

	return isHandledEvent;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public GestureReturn scale(float scaleFactor, float centerX, float centerY) {
	// Pinch gestures are left to other wells.
	return GestureReturn.NotHandled;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public GestureReturn scrollHorizontal(MotionEvent e, float distanceX) {
	boolean isHandledEvent;
	// The layout gets the first say: if performScreenScrolled returns false, the delta never
	// reaches actionEventMoveX.
	if (_pagerLayout.performScreenScrolled(this, _pagerLayout.getCurrentScreen(), distanceX)) {
	    if ((_pagerLayout.getOrientation() == 0) && _isAllowedCatchScrollEvent) {
		// The float distance is truncated toward zero, so a distance of 0.9 becomes a delta of 0.
		isHandledEvent = actionEventMoveX(e, (int) distanceX);
		// A refused move is treated as the end of the gesture, so subclasses get their up
		// callback.
		if (!isHandledEvent) {
		    actionEventUp();
		}
	    } else {
		isHandledEvent = false;
	    }
	} else {
	    isHandledEvent = false;
	}

	return isHandledEvent ? GestureReturn.Handled : GestureReturn.DispatchNotHandled;
    }

    /**
     * Calls with horizontal scrolling event.
     * 
     * @param e
     * @param deltaX
     * @return
     */
    public abstract boolean actionEventMoveX(MotionEvent e, int deltaX);

    /**
     * {@inheritDoc}
     */
    @Override
    public GestureReturn scrollVertical(MotionEvent e, float distanceY) {
	boolean isHandledEvent;
	// Unlike the horizontal path, no performScreenScrolled check runs before the vertical move
	// hook.
	if (_pagerLayout.getOrientation() == 1 && _isAllowedCatchScrollEvent) {
	    isHandledEvent = actionEventMoveY(e, (int) distanceY);
	    if (!isHandledEvent) {
		actionEventUp();
	    }
	} else {
	    isHandledEvent = false;
	}

	return isHandledEvent ? GestureReturn.Handled : GestureReturn.DispatchNotHandled;
    }

    /**
     * Calls with vertical scrolling event.
     * 
     * @param e
     * @param deltaY
     * @return
     */
    public abstract boolean actionEventMoveY(MotionEvent e, int deltaY);

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean fling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
	// The layout is told about the fling, but false is returned whatever the layout does with it.
	_pagerLayout.performScreenFlinged(this, _pagerLayout.getCurrentScreen(), velocityX, velocityY);
	return false;
    }

    /**
     * Est-ce qu'on doit Gérer le scroll.
     * 
     * @param type
     * @param direction
     * @param rect
     * @return
     */
    public boolean isHandledScroll(GestureType type, GestureDirection direction, Rect rect) {
	// Gérer visuellement le mode scroll (limitation au bord)

	boolean isHandled = false;
	// These are the layout's current content offsets, compared against the bounds below.
	int scrollX = _pagerLayout.getScrollX();
	int scrollY = _pagerLayout.getScrollY();

	// When snapping is enabled, the screen-position tests below are skipped for non-inverted
	// reading.
	boolean isSnapEnable = _pagerLayout.canSnapPagerEventWell();

	int[] location = new int[2];
	// location holds the layout's on-screen x and y in pixels. A negative value means the layout
	// starts above or left of the screen.
	_pagerLayout.getLocationOnScreen(location);

	Point deviceSize = DeviceUtils.getDisplaySize(_pagerLayout.getContext());

	// A null rect falls back to fresh bounds from the layout rather than the snapshot taken in
	// beginGesture.
	Rect scrollBounds = rect;
	if (scrollBounds == null) {
	    scrollBounds = _pagerLayout.getScrollBounds();
	}

	if (!_pagerLayout.isInversedReading()) {
	    if (_pagerLayout.getOrientation() == 1) {
		if (type == GestureType.ScrollVertical) {
		    if (direction == GestureDirection.Top) {
			// Upward drag: handled while below the bottom bound, and only if the layout fits on
			// screen or its bottom edge is visible. Example: scrollY 100, bottom 500, display
			// height 1920, layout height 3000, top at -1200. Here 1920+2 ≥ 1800, so it is handled.
			if (scrollY < scrollBounds.bottom) {
			    // Contenter de gérer directement l'affichage du
			    // document (si on est bloqué complètement)
			    if (isSnapEnable || (deviceSize.y >= _pagerLayout.getHeight()) || (deviceSize.y + 2 >= _pagerLayout.getHeight() + location[1])) {
				isHandled = true;
			    }
			}
		    } else if (direction == GestureDirection.Bottom) {
			// Downward drag: handled while above the top bound, and only if snapping is on or the
			// layout's top is not above the screen.
			if (scrollY > scrollBounds.top) {
			    if (isSnapEnable || (location[1] >= 0)) {
				isHandled = true;
			    }
			}
		    }
		}
	    } else {
		if (type == GestureType.ScrollHorizontal) {
		    if (direction == GestureDirection.Left) {
			// Same rule as the vertical case, but with a 1-pixel tolerance instead of 2.
			if (scrollX < scrollBounds.right) {
			    // Contenter de gérer directement l'affichage du
			    // document (si on est bloqué complètement)
			    if (isSnapEnable || (deviceSize.x >= _pagerLayout.getWidth()) || (deviceSize.x + 1 >= _pagerLayout.getWidth() + location[0])) {
				isHandled = true;
			    }
			}
		    } else if (direction == GestureDirection.Right) {
			if (scrollX > scrollBounds.left) {
			    if (isSnapEnable || (location[0] >= 0)) {
				isHandled = true;
			    }
			}
		    }
		}
	    }
	} else {
	    // In inverted reading, the comparisons use the opposite edges, and no screen-position or
	    // snap checks apply.
	    if (_pagerLayout.getOrientation() == 1) {
		if (type == GestureType.ScrollVertical) {
		    if (direction == GestureDirection.Top) {
			if (scrollY < scrollBounds.top) {
			    isHandled = true;
			}
		    } else if (direction == GestureDirection.Bottom) {
			if (scrollY > scrollBounds.bottom) {
			    isHandled = true;
			}
		    }
		}
	    } else {
		if (type == GestureType.ScrollHorizontal) {
		    if (direction == GestureDirection.Left) {
			if (scrollX < scrollBounds.left) {
			    isHandled = true;
			}
		    } else if (direction == GestureDirection.Right) {
			if (scrollX > scrollBounds.right) {
			    isHandled = true;
			}
		    }
		}
	    }
	}
	return isHandled;
    }

    /**
     * Interface entry point used by beginGesture; it compares against the bounds snapshotted when
     * the gesture began.
     */
    @Override
    public boolean isHandledScroll(GestureType type, GestureDirection direction) {
	Rect bounds = _scrollBounds;
	boolean res = true;
	if (null != _customHandledScroll) {
	    res = _customHandledScroll.isHandledScroll(_pagerLayout, type, direction);
	}
	// Both the custom hook and the edge checks must agree; with no custom hook, only the edge
	// checks decide.
	return res && isHandledScroll(type, direction, bounds);
    }

    public void setCustomHandledScroll(CustomHandledScroll customHandledScroll) {
	_customHandledScroll = customHandledScroll;
    }

    /**
     * Lets callers add a condition that can only narrow which scrolls are handled, never widen
     * them.
     */
    public static interface CustomHandledScroll {
	public boolean isHandledScroll(PagerLayout pagerLayout, GestureType type, GestureDirection direction);
    }
}

package com.ralvavan.dp.reader.gui.browsebar.stackbar;

import static com.ralvavan.dp.reader.gui.browsebar.stackbar.ITouchEventWell.GestureDirection.Bottom;
import static com.ralvavan.dp.reader.gui.browsebar.stackbar.ITouchEventWell.GestureDirection.Left;
import static com.ralvavan.dp.reader.gui.browsebar.stackbar.ITouchEventWell.GestureDirection.None;
import static com.ralvavan.dp.reader.gui.browsebar.stackbar.ITouchEventWell.GestureDirection.Right;
import static com.ralvavan.dp.reader.gui.browsebar.stackbar.ITouchEventWell.GestureDirection.Top;
import static com.ralvavan.dp.reader.gui.browsebar.stackbar.ITouchEventWell.GestureType.DoubleTap;
import static com.ralvavan.dp.reader.gui.browsebar.stackbar.ITouchEventWell.GestureType.OnDown;
import static com.ralvavan.dp.reader.gui.browsebar.stackbar.ITouchEventWell.GestureType.Scale;
import static com.ralvavan.dp.reader.gui.browsebar.stackbar.ITouchEventWell.GestureType.ScrollHorizontal;
import static com.ralvavan.dp.reader.gui.browsebar.stackbar.ITouchEventWell.GestureType.ScrollVertical;
import static com.ralvavan.dp.reader.gui.browsebar.stackbar.ITouchEventWell.GestureType.SingleTapUp;
import static com.ralvavan.dp.reader.gui.browsebar.stackbar.ITouchEventWell.GestureType.SingleTapUpConfirmed;
import static com.ralvavan.dp.reader.gui.browsebar.stackbar.ITouchEventWell.GestureType.TouchUp;

import android.content.Context;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.gui.browsebar.stackbar.ITouchEventWell.GestureDirection;
import com.ralvavan.dp.reader.model.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class is a hack path to standard Android touch event handling. Basically, this layout, must contain all layout which wants to
 * receive touch events, and must be clean in each transition, for do not conflict with touch event, listened by another view
 * concurrently. Place this layout at the end of your view hierarchy, and don't hesitate to rewrite it by yourself!
 */
public class EventWellLayout extends FrameLayout implements ScaleGestureDetector.OnScaleGestureListener,
		GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

	/**
	 * Only use in recyclage
	 */
	private Constants.Point _pointRecycle;

	/**
	 * Only use in recyclage
	 */
	private int[] _locationOnScreenRecycle;

	private GestureDetector _gestureDetector;
	private ScaleGestureDetector _scaleDetector;

	private List<ITouchEventWell> _viewsWantEvents;

	private ITouchEventWell _scalePriorityView;
	private ITouchEventWell _scrollHorizontalPriorityView;
	private ITouchEventWell _scrollVerticalPriorityView;

	private boolean _firstScroll;
	private boolean isScaleEnded = false;

	/**
	 * Constructor, creates instances of ScaleGestureDetect and GestureDetect.
	 */
	public EventWellLayout(Context context) {
		super(context);
		_pointRecycle = new Constants.Point();
		_locationOnScreenRecycle = new int[2];
		_viewsWantEvents = new ArrayList<ITouchEventWell>();
		// The list is wrapped so that adds from other threads do not corrupt it; iteration in the
		// dispatch loops is still not locked, so concurrent changes during a loop can throw.
		_viewsWantEvents = Collections.synchronizedList(_viewsWantEvents);
		_scalePriorityView = null;
		_scrollHorizontalPriorityView = null;
		_scrollVerticalPriorityView = null;
		_scaleDetector = new ScaleGestureDetector(getContext(), this);
		_gestureDetector = new GestureDetector(getContext(), this);
		_gestureDetector.setOnDoubleTapListener(this);
		_firstScroll = true;

		buildUI();
	}

	/**
	 * Build UI methods
	 */
	private void buildUI() {
		setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * Set order ITouchEventWell that want events, first in array, is the first can receive events.
	 */
	public void setViewToReceiveEventsInOrder(List<ITouchEventWell> views) {
		// This replaces the synchronized list with the caller's list as given, so later adds and
		// clears act on the caller's list.
		_viewsWantEvents = views;
	}

	/**
	 * Add view at the beginning of the list, which want to receive events.
	 */
	public void addViewToReceiveEvents(ITouchEventWell view) {
		if (view != null) {
			// Inserting at index 0 gives the most recently added view first chance at every
			// gesture.
			_viewsWantEvents.add(0, view);
		}
	}

	/**
	 * Clear all views, "Be careful! when using views to receive events,
	 * and you reset the adapter of you list, this method should be called if you have a lot of overlays or pagerPages, else
	 * you will
	 * have a list flickering the all contents"
	 */
	public void clearViewsToReceiveEvents() {
		_viewsWantEvents.clear();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// ACTION_UP with one pointer ends any scroll before the detectors see the event, so
		// endGesture runs before touchUp reaches the locked view.
		if (event.getPointerCount() == 1 && event.getAction() == MotionEvent.ACTION_UP) {
			endScroll();
			touchUp(calculatePoint((int) event.getX(), (int) event.getY()));
		}
		else if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
			endScroll();
		}

		boolean isHandledEvent = false;
		// if scaling onScale
		if (event.getPointerCount() > 1) {
			isHandledEvent = _scaleDetector.onTouchEvent(event);

			// if not scaling, onTouch
		}
		else if (event.getPointerCount() == 1) {
			isHandledEvent = _gestureDetector.onTouchEvent(event);

			// The flag set by onScaleEnd is cleared here, after the single-pointer event has
			// already passed through the gesture detector. The taps and scrolls this event
			// produces are still suppressed, and later events are not.
			if (isScaleEnded) {
				isScaleEnded = false;
			}

		}

		return isHandledEvent;
	}

	/**
	 * @param p
	 *            point on screen resolution
	 */
	public void touchUp(Constants.Point p) {

		// 1) Scroll and Scale hack
		if (_scrollHorizontalPriorityView != null) {
			_scrollHorizontalPriorityView.beginGesture(TouchUp, None, p);

		}
		else if (_scrollVerticalPriorityView != null) {
			_scrollVerticalPriorityView.beginGesture(TouchUp, None, p);
		}

	}

	/**
	 * Calculates a point with a location getLocationOnScreen.
	 * Only use methods in code, for recyclage use.
	 * 
	 * @param x
	 *            in view coordinates
	 * @param y
	 *            in view coordinates
	 * @return the recycled point in screen coordinates
	 */
	public Constants.Point calculatePoint(float x, float y) {
		_pointRecycle.x = x;
		_pointRecycle.y = y;
		// The shared point and array are overwritten on every call, so a caller must use the
		// returned point before the next call.
		getLocationOnScreen(_locationOnScreenRecycle);
		_pointRecycle.x += _locationOnScreenRecycle[0];
		_pointRecycle.y += _locationOnScreenRecycle[1];

		return _pointRecycle;
	}

	@Override
	public boolean onDown(MotionEvent event) {

		for (ITouchEventWell view : _viewsWantEvents) {
			if (view != null) {
				// The first view that returns true stops the loop, so views later in the list
				// never see this OnDown.
				if (view.beginGesture(OnDown, None, calculatePoint(event.getX(), event.getY())))
					break;
			}
		}

		// This always returns true; a GestureDetector ignores the rest of the sequence when onDown
		// returns false.
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {

		// ACTION_UP is fire if all fingers are lift, the single tap event
		// occur in this case, so I must manage, if the touch device was
		// scaling or not.
		if (!isScaleEnded) {
			boolean isHandled = false;
			for (ITouchEventWell view : _viewsWantEvents) {
				if (view != null) {
					isHandled = view.beginGesture(SingleTapUp, None, calculatePoint((int) event.getX(), (int) event.getY()));
					if (isHandled) {
						break;
					}
				}
			}
			return isHandled;
		}
		else {
			return false;
		}

	}

	/**
	 * End Scroll during touch event.
	 */
	public void endScroll() {
		_firstScroll = true;

		if (_scrollHorizontalPriorityView != null) {
			_scrollHorizontalPriorityView.endGesture(ScrollHorizontal, None);
		}

		if (_scrollVerticalPriorityView != null) {
			_scrollVerticalPriorityView.endGesture(ScrollVertical, None);
		}
	}

	/**
	 * Scroll Horizontally view to view, stops when event is handled.
	 * 
	 * @param distanceX
	 * @param p
	 *            point on screen resolution (ie. taken from method getLocationOnScreen).
	 * @return true if a view handled the scroll
	 */
	public boolean dispatchScrollX(float distanceX, Constants.Point p) {
		boolean isHandledEventScrollH = false;
		GestureDirection direction = None;

		if (distanceX < 0) {
			direction = Right;
		}
		else if (distanceX > 0) {
			direction = Left;
		}

		// The lock is recomputed on every dispatch. A view that already holds the vertical lock
		// takes the horizontal lock too, and the list is searched only when no vertical lock
		// exists.
		_scrollHorizontalPriorityView = null;

		// hack 1) if priority view is the same
		if (_scrollVerticalPriorityView != null) {
			_scrollHorizontalPriorityView = _scrollVerticalPriorityView;
			_scrollHorizontalPriorityView.beginGesture(ScrollHorizontal, direction, p);
			// This counts as handled whatever beginGesture returns, because the shared view keeps
			// both axes.
			isHandledEventScrollH = true;
		}

		if (_scrollHorizontalPriorityView == null) {
			for (ITouchEventWell view : _viewsWantEvents) {
				if (view != null) {
					isHandledEventScrollH = view.beginGesture(ScrollHorizontal, direction, p);
					if (isHandledEventScrollH) {
						_scrollHorizontalPriorityView = view;
						break;
					}
				}
			}
		}

		return isHandledEventScrollH;
	}

	/**
	 * Scroll Vertically view to view, stops when event is handled.
	 * 
	 * @param distanceY
	 * @param p
	 *            point on screen resolution (ie. taken from method getLocationOnScreen).
	 * @return true if a view handled the scroll
	 */
	public boolean dispatchScrollY(float distanceY, Constants.Point p) {
		boolean isHandledEventScrollV = false;
		GestureDirection direction = None;

		if (distanceY < 0) {
			direction = Bottom;
		}
		else if (distanceY > 0) {
			direction = Top;
		}

		// This mirrors dispatchScrollX: a horizontal lock holder also becomes the vertical lock
		// holder.
		_scrollVerticalPriorityView = null;

		// hack 1) if priority view is the same
		if (_scrollHorizontalPriorityView != null) {
			_scrollVerticalPriorityView = _scrollHorizontalPriorityView;
			_scrollVerticalPriorityView.beginGesture(ScrollVertical, direction, p);
			isHandledEventScrollV = true;
		}

		if (_scrollVerticalPriorityView == null) {
			for (ITouchEventWell view : _viewsWantEvents) {
				if (view != null) {
					isHandledEventScrollV = view.beginGesture(ScrollVertical, direction, p);
					if (isHandledEventScrollV) {
						_scrollVerticalPriorityView = view;
						break;
					}
				}
			}
		}

		return isHandledEventScrollV;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

		// ACTION_UP is fire if all finger are lift, the single tap event
		// occur in this case, so I must manage, if the touch device was
		// scaling or not.
		boolean isHandled;
		if (!isScaleEnded) {

			Constants.Point p = calculatePoint((int) e2.getX(), (int) e2.getY());

			boolean isHandledEventScrollH = false;
			boolean isHandledEventScrollV = false;

			// Both locks are assigned on the first scroll event of a gesture. The dominant axis is
			// dispatched first, so its winner is also taken for the other axis. For example,
			// distanceX 12 and distanceY 3 search horizontally first.
			if (_firstScroll) {
				_scrollHorizontalPriorityView = null;
				_scrollVerticalPriorityView = null;

				if (Math.abs(distanceX) > Math.abs(distanceY)) {
					isHandledEventScrollH = dispatchScrollX(distanceX, p);
					isHandledEventScrollV = dispatchScrollY(distanceY, p);
				}
				else {
					isHandledEventScrollV = dispatchScrollY(distanceY, p);
					isHandledEventScrollH = dispatchScrollX(distanceX, p);
				}

				_firstScroll = false;
			}

			if (_scrollHorizontalPriorityView != null) {
				isHandledEventScrollH = _scrollHorizontalPriorityView.scrollHorizontal(e2, distanceX);
				// When the locked view declines a step, the lock is searched again from the list
				// on that same event.
				if (!isHandledEventScrollH) {
					isHandledEventScrollH = dispatchScrollX(distanceX, p);
				}
			}

			if (_scrollVerticalPriorityView != null) {
				isHandledEventScrollV = _scrollVerticalPriorityView.scrollVertical(e2, distanceY);
				if (!isHandledEventScrollV) {
					isHandledEventScrollV = dispatchScrollY(distanceY, p);
				}
			}

			// A non-short-circuit OR is used; both values are already computed, so the result is
			// true if either axis was handled.
			isHandled = isHandledEventScrollH | isHandledEventScrollV;

		}
		else {
			// After a pinch, scroll events are consumed without dispatch until the flag is
			// cleared.
			isHandled = true;
		}

		return isHandled;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		boolean isHandled = true;

		// 1) Fling hack
		if (_scrollHorizontalPriorityView == _scrollVerticalPriorityView && _scrollHorizontalPriorityView != null) {
			_scrollHorizontalPriorityView.fling(velocityX, velocityY);
		}
		else if (_scrollHorizontalPriorityView != null && _scrollVerticalPriorityView == null) {
			_scrollHorizontalPriorityView.fling(velocityX, velocityY);
		}
		else if (_scrollHorizontalPriorityView == null && _scrollVerticalPriorityView != null) {
			_scrollVerticalPriorityView.fling(velocityX, velocityY);
		}
		else {
			isHandled = false;
		}

		return isHandled;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		boolean isHandledEvent = false;
		if (_scalePriorityView != null) {
			isHandledEvent = _scalePriorityView.scale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
		}

		return isHandledEvent;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {

		for (ITouchEventWell view : _viewsWantEvents) {
			// Unlike the other loops there is no null check, so a null entry in the list throws
			// here.
			if (view.beginGesture(Scale, None, calculatePoint((int) detector.getFocusX(), (int) detector.getFocusY()))) {
				_scalePriorityView = view;
				break;
			}
		}

		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		if (_scalePriorityView != null) {
			_scalePriorityView.endGesture(Scale, None);
		}
		_scalePriorityView = null;
		// This blocks taps and scrolls that the leftover single-pointer events would otherwise
		// produce after the pinch.
		isScaleEnded = true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent event) {
		for (ITouchEventWell view : _viewsWantEvents) {
			if (view != null) {
				if (view.beginGesture(DoubleTap, None, calculatePoint((int) event.getX(), (int) event.getY()))) break;
			}
		}
		// This returns false even when a view took the double tap.
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		// ACTION_UP is fire if all finger are lift, the single tap event
		// occur in this case, so I must manage, if the touch device was
		// scaling or not.
		if (!isScaleEnded) {
			boolean isHandled = false;
			for (ITouchEventWell view : _viewsWantEvents) {
				if (view != null) {
					isHandled = view.beginGesture(SingleTapUpConfirmed, None, calculatePoint((int) e.getX(), (int) e.getY()));
					if (isHandled) {
						break;
					}
				}
			}
			return isHandled;
		}
		else {
			return false;
		}
	}

}

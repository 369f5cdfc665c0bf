package com.ralvavan.dp.reader.widget.pager;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.model.PageTransition;
import com.ralvavan.dp.reader.widget.pager.adapter.PagerAdapter;
import com.ralvavan.dp.reader.widget.pager.pagetransformer.AdjustablePageTransformer;
import com.ralvavan.dp.reader.widget.pager.pagetransformer.PageTransformerManager;
import com.ralvavan.utils.EventListenerList;

import java.util.EventListener;

public class PagerLayout extends ViewGroup {

	private static String LOG_TAG = "PagerLayout";

	/**
	 * The orientation in itself ! <br>
	 * Orientation types :
	 * <ul>
	 * <li>{@link #HORIZONTAL}</li>
	 * <li>{@link #VERTICAL}</li>
	 * </ul>
	 */
	protected int _orientation;

	/**
	 * Value of the orientation if it is horizontal
	 */
	public static final int HORIZONTAL = 0;
	/**
	 * Value of the orientation if it is vertical
	 */
	public static final int VERTICAL = 1;

	/**
	 * The reading mode : <br>
	 * <ul>
	 * <li>If <code>_isInversedReading</code> is true -> Right to left reading</li>
	 * <li>If <code>_isInversedReading</code> is false -> Left to right reading</li>
	 * </ul>
	 */
	protected boolean _inversedReading;

	protected static final int INVALID_SCREEN = -1;
	/**
	 * the duration of the animation when snapping to a screen (in milliseconds) : <code>650</code>
	 */
	private static final int ANIMATION_SCREEN_SET_DURATION_MILLIS = 650;
	/**
	 * the velocity value : <code>700</code><br>
	 * if the value of the velocity is above this value then the animation will be used to display the next
	 * pages or the previous one
	 */
	public static final int SNAP_VELOCITY = 700;

	protected static final int TOUCH_STATE_REST = 0;
	protected static final int TOUCH_STATE_SCROLLING = 1;

	protected Scroller _scroller;
	protected boolean _isActivated;

	/**
	 * The margin between 2 views
	 */
	protected int _marginViews;
	/**
	 * The bound of the ViewGroup
	 */
	protected Rect _bounds;
	/**
	 * The scroll bound of the ViewGroup = from the origin to the position of the last child
	 */
	protected Rect _scrollBounds;

	/**
	 * An object which determines the velocity of a touch
	 */
	protected VelocityTracker _velocityTracker;

	protected float _lastMotionX;
	protected float _lastMotionY;

	protected int _touchState = TOUCH_STATE_REST;

	protected int _touchSlop;

	protected int _maximumVelocity;

	/**
	 * This is used in order to know if the snapping by clicking on side of screen must be done or not. <br/>
	 * see {@link #setSnapEnableWhenScaled(boolean)}.
	 */
	private boolean _isSnapEnableWhenScaled;

	/**
	 * The EventWell instance fired at the origin of the touch event<br/>
	 * This is used in order to retrieve the <code>_currentEventWell</code> when the animation scrolling has stopped.
	 */
	protected ITouchEventWell _currentEventWell;
	/**
	 * The position of the current screen -> first screen = 0
	 */
	protected int _currentScreen;
	/**
	 * The position of the next screen -> first screen = 0<br/>
	 * If <code>_currentScreen</code> equals <code>_nextScreen</code> then we stay on the same current screen
	 */
	protected int _nextScreen = INVALID_SCREEN;

	protected EventListenerList _onScreenSwitchListeners = new EventListenerList();

	protected int _tmpNextScreen = INVALID_SCREEN;
	/** Represents if the animation must be aborted or not when scrolling */
	protected boolean _aborted = false;
	/**
	 * This boolean set to true specify that the transform must be applied when scrolling between pages
	 */
	protected boolean _pageTransformationEnabled;
	protected AdjustablePageTransformer _pageTransformer;
	protected PagerAdapter _adapter;

	private int _initialXScrollStarted;
	private int _initialYScrollStarted;

	/**
	 * Listener for calls to {@link OnScrollListener#onScroll(int, int, int, int, int, int)}. If there is one registered via
	 * {@link #setOnScrollListener(OnScrollListener)} then it will be notified of scroll changes of the
	 * ViewGroup.
	 */
	protected OnScrollListener _onScrollListener;

	public PagerLayout(Context context) {
		super(context);
		init();
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 *            The context
	 * @param attrs
	 *            The layout attribute
	 */
	public PagerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {

		_initialXScrollStarted = 0;
		_initialYScrollStarted = 0;

		_isSnapEnableWhenScaled = true;

		_bounds = new Rect(0, 0, 0, 0);
		_scrollBounds = new Rect();
		_scroller = new Scroller(getContext(), new DecelerateInterpolator(2));
		final ViewConfiguration configuration = ViewConfiguration.get(getContext());
		_touchSlop = configuration.getScaledTouchSlop();

		_maximumVelocity = configuration.getScaledMaximumFlingVelocity();
		_orientation = HORIZONTAL;
		_inversedReading = false;
		_marginViews = 0;
		_isActivated = true;

		setPageTransformationEnabled(true);
		this._pageTransformer = PageTransformerManager.getInstance().getRelativePageTransformer(PageTransition.TransitionType.NONE);
	}

	/**
	 * Set the margin between two views
	 * 
	 * @param marginViews
	 *            the margin wished
	 */
	public void setMarginViews(int marginViews) {
		_marginViews = marginViews;
	}

	/**
	 * Get the margin between two views
	 * 
	 * @return the margin between two views
	 */
	public int getMarginViews() {
		return _marginViews;
	}

	/**
	 * Set the orientation<br>
	 * Orientation types :
	 * <ul>
	 * <li>{@link #HORIZONTAL}</li>
	 * <li>{@link #VERTICAL}</li>
	 * </ul>
	 * 
	 * @param orientation
	 *            the orientation
	 */
	public void setOrientation(int orientation) {
		if (this._orientation != orientation) {
			this._orientation = orientation;
			requestLayout();
		}
	}

	/**
	 * Get the orientation<br>
	 * Orientation types :
	 * <ul>
	 * <li>{@link #HORIZONTAL}</li>
	 * <li>{@link #VERTICAL}</li>
	 * </ul>
	 * 
	 * @return the orientation
	 */
	public int getOrientation() {
		return _orientation;
	}

	/**
	 * Set the reading mode : <br>
	 * The reading mode : <br>
	 * <ul>
	 * <li>If <code>_isInversedReading</code> is true -> Right to left reading</li>
	 * <li>If <code>_isInversedReading</code> is false -> Left to right reading</li>
	 * </ul>
	 * 
	 * @param inversedReading
	 *            the reading mode wished
	 */
	public void setInversedReading(boolean inversedReading) {
		_inversedReading = inversedReading;
		requestLayout();
	}

	/**
	 * Check if the reading mode is inversed or not<br>
	 * The reading mode : <br>
	 * <ul>
	 * <li>If <code>_isInversedReading</code> is true -> Right to left reading</li>
	 * <li>If <code>_isInversedReading</code> is false -> Left to right reading</li>
	 * </ul>
	 * 
	 * @return True if the reading mode is inversed
	 */
	public boolean isInversedReading() {
		return _inversedReading;
	}

	public Scroller getScroller() {
		return _scroller;
	}

	public int getMaximumVelocity() {
		return _maximumVelocity;
	}

	/**
	 * set the interpolator of the scroller
	 * 
	 * @param interpolator
	 *            the interpolator wished
	 */
	public void setScrollerInterpolator(Interpolator interpolator) {
		if (!_scroller.isFinished()) {
			_scroller.abortAnimation();
		}
		_scroller = new Scroller(getContext(), interpolator);
	}

	/**
	 * This is called during layout when the size of this ViewGroup has changed. The current screen is scrolled back into
	 * place for the new size.
	 * 
	 * @param width
	 *            Current width of this ViewGroup.
	 * @param height
	 *            Current height of this ViewGroup.
	 * @param oldWidth
	 *            Old width of this ViewGroup.
	 * @param oldHeight
	 *            Old height of this ViewGroup.
	 */
	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		int x = 0;
		int y = 0;

		if (!_inversedReading) {
			if (_orientation == HORIZONTAL) {
				x = _currentScreen * width + _currentScreen * _marginViews;
			} else {
				y = _currentScreen * height + _currentScreen * _marginViews;
			}
		} else {
			if (_orientation == HORIZONTAL) {
				x = -(_currentScreen * width + _currentScreen * _marginViews);
			} else {
				y = -(_currentScreen * height + _currentScreen * _marginViews);
			}
		}
		scrollTo(x, y);
	}

	/**
	 * @see android.view.View#measure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Only EXACTLY specs are accepted because every child gets the pager's own spec; each page
		// must be exactly one pager in size for the page-stride arithmetic to hold.
		int width = MeasureSpec.getMode(widthMeasureSpec);
		if (width != MeasureSpec.EXACTLY) {
			throw new IllegalStateException("ViewSwitcher can only be used in EXACTLY mode.");
		}

		int height = MeasureSpec.getMode(heightMeasureSpec);
		if (height != MeasureSpec.EXACTLY) {
			throw new IllegalStateException("ViewSwitcher can only be used in EXACTLY mode.");
		}

		// The children are given the same width and height as the workspace
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * Bounds come from the last child only. _scrollBounds ends at the last child's top-left
	 * corner, i.e. the largest scroll offset; in inversed reading the last child lies at negative
	 * coordinates, so _bounds runs from it back to this view's size.
	 */
	protected void initBounds() {
		final int count = getChildCount();
		if (count > 0) {
			View v = getChildAt(count - 1);
			_scrollBounds.left = 0;
			_scrollBounds.top = 0;
			_scrollBounds.right = v.getLeft();
			_scrollBounds.bottom = v.getTop();
			if (!_inversedReading) {
				_bounds.left = 0;
				_bounds.top = 0;
				_bounds.right = v.getRight();
				_bounds.bottom = v.getBottom();
			} else {
				_bounds.left = v.getLeft();
				_bounds.top = v.getTop();
				_bounds.right = getWidth();
				_bounds.bottom = getHeight();
			}
		}
	}

	/**
	 * @see android.view.ViewGroup#onLayout(boolean, int, int, int, int)
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = 0;
		int childTop = 0;

		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				final int childWidth = child.getMeasuredWidth();
				final int childHeight = child.getMeasuredHeight();
				if (!_inversedReading) {
					if (_orientation == HORIZONTAL) {
						child.layout(childLeft, 0, childLeft + childWidth, childHeight);
						childLeft += childWidth;
						childLeft += _marginViews;
					} else {
						child.layout(0, childTop, childWidth, childTop + childHeight);
						childTop += childHeight;
						childTop += _marginViews;
					}
				} else {
					if (_orientation == HORIZONTAL) {
						child.layout(-childLeft, 0, -childLeft + childWidth, childHeight);
						childLeft += childWidth;
						childLeft += _marginViews;
					} else {
						child.layout(0, -childTop, childWidth, -childTop + childHeight);
						childTop += childHeight;
						childTop += _marginViews;
					}
				}
			}
		}

		initBounds();
	}

	public Rect getBounds() {
		return _bounds;
	}

	public Rect getScrollBounds() {
		return _scrollBounds;
	}

	public void setActivatedDefaultTouchEvent(boolean activated) {
		_isActivated = activated;
	}

	/**
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean isEventHandled = false;

		if (_isActivated) {
			buildVelocityTracker(event);
			int action = event.getAction();
			float x = event.getX();
			float y = event.getY();

			switch (action) {
			case MotionEvent.ACTION_DOWN:
				// A touch during a fling stops it so the finger takes over; the state is REST
				// afterwards, so a drag must pass the touch slop again.
				if (!_scroller.isFinished()) {
					_scroller.abortAnimation();
				}
				_lastMotionX = x;
				_lastMotionY = y;

				_touchState = _scroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;

				break;
			case MotionEvent.ACTION_MOVE:
				int xDiff = (int) Math.abs(x - _lastMotionX);
				int yDiff = (int) Math.abs(y - _lastMotionY);

				boolean xMoved = xDiff > _touchSlop;
				boolean yMoved = yDiff > _touchSlop;

				// Only movement along the paging axis starts a drag; cross-axis motion is ignored.
				if ((xMoved && _orientation == HORIZONTAL) || (yMoved && _orientation == VERTICAL)) {
					_touchState = TOUCH_STATE_SCROLLING;
				}

				if (_touchState == TOUCH_STATE_SCROLLING) {
					// Scroll to follow the motion event
					int deltaY = (int) (_lastMotionY - y);
					int deltaX = (int) (_lastMotionX - x);
					_lastMotionX = x;
					_lastMotionY = y;

					int scrollX = getScrollX();
					int scrollY = getScrollY();

					int deltaScrollX = 0;
					int deltaScrollY = 0;

					if (!_inversedReading) {
						if (_orientation == HORIZONTAL) {
							// Each move is clamped so the scroll never passes the first page (0)
							// or the last child's far edge; in inversed reading the same limits
							// are mirrored into negative offsets.
							if (deltaX < 0) {
								if (scrollX > 0) {
									deltaScrollX = Math.max(-scrollX, deltaX);
								}
							} else if (deltaX > 0) {
								// Assumes at least one child; with none getChildAt returns null
								// here.
								int availableToScroll = getChildAt(getChildCount() - 1).getRight() - scrollX - getWidth();
								if (availableToScroll > 0) {
									deltaScrollX = Math.min(availableToScroll, deltaX);
								}
							}
						} else {
							if (deltaY < 0) {
								if (scrollY > 0) {
									deltaScrollY = Math.max(-scrollY, deltaY);
								}
							} else if (deltaY > 0) {
								int availableToScroll = getChildAt(getChildCount() - 1).getBottom() - scrollY - getHeight();
								if (availableToScroll > 0) {
									deltaScrollY = Math.min(availableToScroll, deltaY);
								}
							}
						}
						scrollBy(deltaScrollX, deltaScrollY);
					} else {
						if (_orientation == HORIZONTAL) {
							if (deltaX < 0) {
								int availableToScroll = getChildAt(getChildCount() - 1).getLeft() - scrollX;
								if (availableToScroll < 0) {
									deltaScrollX = Math.max(availableToScroll, deltaX);
								}
							} else if (deltaX > 0) {
								if (scrollX < 0) {
									deltaScrollX = Math.min(-scrollX, deltaX);
								}
							}
						} else {
							if (deltaY < 0) {
								int availableToScroll = getChildAt(getChildCount() - 1).getTop() - scrollY;
								if (availableToScroll < 0) {
									deltaScrollY = Math.max(availableToScroll, deltaY);
								}
							} else if (deltaY > 0) {
								if (scrollY < 0) {
									deltaScrollY = Math.min(-scrollY, deltaY);
								}
							}
						}
						scrollBy(deltaScrollX, deltaScrollY);
					}

				}
				break;
			case MotionEvent.ACTION_UP:
				// A fling faster than SNAP_VELOCITY px/s moves exactly one screen in the direction
				// of the fling (mirrored in inversed reading); slower releases snap to the nearest
				// page.
				if (_touchState == TOUCH_STATE_SCROLLING) {
					final VelocityTracker velocityTracker = _velocityTracker;
					velocityTracker.computeCurrentVelocity(1000, _maximumVelocity);
					int velocityX = (int) velocityTracker.getXVelocity();
					int velocityY = (int) velocityTracker.getYVelocity();
					int whichScreen = INVALID_SCREEN;

					if (!_inversedReading) {
						if (_orientation == HORIZONTAL) {
							if (velocityX > SNAP_VELOCITY && _currentScreen > 0) {
								whichScreen = _currentScreen - 1;
							} else if (velocityX < -SNAP_VELOCITY && _currentScreen < getChildCount() - 1) {
								whichScreen = _currentScreen + 1;
							}
						} else {
							if (velocityY > SNAP_VELOCITY && _currentScreen > 0) {
								whichScreen = _currentScreen - 1;
							} else if (velocityY < -SNAP_VELOCITY && _currentScreen < getChildCount() - 1) {
								whichScreen = _currentScreen + 1;
							}
						}
					} else {
						if (_orientation == HORIZONTAL) {
							if (velocityX < -SNAP_VELOCITY && _currentScreen > 0) {
								whichScreen = _currentScreen - 1;
							} else if (velocityX > SNAP_VELOCITY && _currentScreen < getChildCount() - 1) {
								whichScreen = _currentScreen + 1;
							}
						} else {
							if (velocityY < -SNAP_VELOCITY && _currentScreen > 0) {
								whichScreen = _currentScreen - 1;
							} else if (velocityY > SNAP_VELOCITY && _currentScreen < getChildCount() - 1) {
								whichScreen = _currentScreen + 1;
							}
						}
					}

					if (whichScreen != INVALID_SCREEN) {
						snapToScreen(whichScreen);
					} else {
						snapToDestination();
					}

					// The tracker is only released after a drag; after a plain tap it is kept and
					// keeps accumulating into the next gesture.
					if (_velocityTracker != null) {
						_velocityTracker.recycle();
						_velocityTracker = null;
					}
				}

				_touchState = TOUCH_STATE_REST;
				break;
			case MotionEvent.ACTION_CANCEL:
				_touchState = TOUCH_STATE_REST;
				break;
			}

			isEventHandled = true;
		}
		return isEventHandled;
	}

	public void snapToDestination() {
		onSnapToDestination(null);
	}

	public void onSnapToDestination(ITouchEventWell eventWell) {
		if (!_inversedReading) {
			if (_orientation == HORIZONTAL) {
				final int screenWidth = getWidth();
				// A zero size means layout has not happened yet; snapping is skipped to avoid
				// dividing by the margin alone or by zero.
				if (screenWidth > 0) {
					// Rounds to the nearest page: adding half a width before dividing by the
					// stride picks the page whose centre is closest. With width 1000, margin 20
					// and scrollX 1530, (1530 + 500) / 1020 = 1.
					final int whichScreen = (getScrollX() + (screenWidth / 2)) / (_marginViews + screenWidth);
					onSnapToScreen(eventWell, whichScreen, ANIMATION_SCREEN_SET_DURATION_MILLIS);
				}
			} else {
				final int screenHeight = getHeight();
				if (screenHeight > 0) {
					final int whichScreen = (getScrollY() + (screenHeight / 2)) / (_marginViews + screenHeight);
					onSnapToScreen(eventWell, whichScreen, ANIMATION_SCREEN_SET_DURATION_MILLIS);
				}
			}
		} else {
			if (_orientation == HORIZONTAL) {
				final int screenWidth = getWidth();
				if (screenWidth > 0) {
					// In inversed reading scroll offsets are negative, so the sign is flipped
					// before the same nearest-page rounding.
					final int whichScreen = (-getScrollX() + (screenWidth / 2)) / (_marginViews + screenWidth);
					onSnapToScreen(eventWell, whichScreen, ANIMATION_SCREEN_SET_DURATION_MILLIS);
				}
			} else {
				final int screenHeight = getHeight();
				if (screenHeight > 0) {
					final int whichScreen = (-getScrollY() + (screenHeight / 2)) / (_marginViews + screenHeight);
					onSnapToScreen(eventWell, whichScreen, ANIMATION_SCREEN_SET_DURATION_MILLIS);
				}
			}
		}
	}

	public void snapToScreen(int whichScreen) {
		onSnapToScreen(null, whichScreen, ANIMATION_SCREEN_SET_DURATION_MILLIS);
	}

	public void snapToScreen(int whichScreen, long millis) {
		onSnapToScreen(null, whichScreen, millis);
	}

	public void onSnapToScreen(ITouchEventWell eventWell, int whichScreen) {
		onSnapToScreen(eventWell, whichScreen, ANIMATION_SCREEN_SET_DURATION_MILLIS);
	}

	/**
	 * Starts an animated snap only when no scroll is running; a call made mid-animation is
	 * dropped, not queued. The target is clamped to [0, childCount - 1], so with no children it
	 * becomes 0. Duration scales with distance: with width 1000, margin 20 and a 510 px move,
	 * sensibleMargin is 1020 and the duration is 0.5 * millis, i.e. 325 ms at the default 650.
	 */
	public void onSnapToScreen(ITouchEventWell eventWell, int whichScreen, long millis) {
		if (_scroller.isFinished()) {
			_currentEventWell = eventWell;
			whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
			_nextScreen = whichScreen;

			if (_nextScreen != _currentScreen) {
				setTmpNextScreen(_nextScreen);
			}

			if (_nextScreen != _currentScreen) {
				onScreenBeginSwitching(eventWell, _nextScreen);
			}

			final int newX = getScrollX();
			final int newY = getScrollY();

			int sensibleMargin = _orientation == HORIZONTAL ? getWidth() : getHeight();
			sensibleMargin += _marginViews;

			// Both deltas use the same page stride, but only the one matching the orientation is
			// passed to the scroller; the other axis keeps its current offset (dx/dy fall back to
			// newX/newY, which is then used as a delta, so it is only neutral while that scroll is
			// 0).
			int deltaX = whichScreen * sensibleMargin * (_inversedReading ? -1 : 1) - newX;
			int deltaY = whichScreen * sensibleMargin * (_inversedReading ? -1 : 1) - newY;

			int auxDeltaT = _orientation == HORIZONTAL ? deltaX : deltaY;
			int sensibleDelta = (int) ((Math.abs(auxDeltaT) / (float) sensibleMargin) * millis);

			int duration = sensibleDelta;

			int dx = newX;
			if (_orientation == HORIZONTAL) {
				dx = deltaX;
			}
			int dy = newY;
			if (_orientation != HORIZONTAL) {
				dy = deltaY;
			}

			// Remembered so that every onScroll callback during this snap reports the scroll
			// origin the snap started from.
			_initialXScrollStarted = newX;
			_initialYScrollStarted = newY;
			_scroller.startScroll(newX, newY, dx, dy, duration);
			invalidate();
		}
	}

	protected void onScreenBeginSwitching(ITouchEventWell viewEventWell, int screen) {
		performScreenBeginSwitching(viewEventWell, screen);
	}

	protected void onScreenSwitched(ITouchEventWell viewEventWell, int screen) {
		performScreenSwitched(viewEventWell, screen);
	}

	protected void onScreenReturnToCurrent(ITouchEventWell viewEventWell, int screen) {
		performScreenReturnToCurrent(viewEventWell, screen);
	}

	protected boolean onScreenScrolled(ITouchEventWell viewEventWell, int screen, float ratio) {
		return performScreenScrolled(viewEventWell, screen, ratio);
	}

	public void onNewFlingStart() {
		_aborted = false;
	}

	/**
	 * Setting _aborted suppresses page-transform setup and the end-of-scroll transform cleanup
	 * until onNewFlingStart clears it.
	 */
	public void abortScrollerAnimation() {
		_aborted = true;
		_scroller.abortAnimation();
	}

	/**
	 * The transformer is picked once per new target screen and not while an abort is pending;
	 * setting the same value again is a no-op.
	 */
	public void setTmpNextScreen(int screen) {
		if (screen != _tmpNextScreen) {
			_tmpNextScreen = screen;

			if (_pageTransformationEnabled && !_aborted) {
				initializePageTransformer();
			}
		}
	}

	public int getTmpNextScreen() {
		return _tmpNextScreen;
	}

	/**
	 * Activates or disables the native transformation of pages
	 * 
	 * @param enabled
	 *            true to enable the transformation
	 */
	public void setPageTransformationEnabled(boolean enabled) {
		_pageTransformationEnabled = enabled;
	}

	/**
	 * Says if the page transformation is enabled or not
	 * 
	 * @return true if the page transformation is enabled
	 */
	public boolean getPageTransformationEnabled() {
		return _pageTransformationEnabled;
	}

	/**
	 * Drives the snap animation frame by frame. When the scroller finishes, exactly one of the
	 * branches below commits the new screen, reports a return to the same screen, or resets a
	 * transformed page, and each clears _nextScreen (or _tmpNextScreen) so the event fires once.
	 */
	@Override
	public void computeScroll() {
		if (_scroller.computeScrollOffset()) {
			scrollTo(_scroller.getCurrX(), _scroller.getCurrY());
			postInvalidate();

		} else if (_nextScreen != _currentScreen && _nextScreen != INVALID_SCREEN) {
			if (!_aborted) {
				// Parallax reset and the final transform run before _currentScreen changes,
				// because both need the old current screen and the target as a pair.
				getAdapter().resetExtraPagesParallax(getContext(), _currentScreen, _tmpNextScreen);
				if (_pageTransformationEnabled && _tmpNextScreen != INVALID_SCREEN) {
					transformPages();
					setTmpNextScreen(INVALID_SCREEN);
				}
			}

			// Clamped again because children may have been removed while the animation was
			// running.
			_currentScreen = Math.max(0, Math.min(_nextScreen, getChildCount() - 1));
			onScreenSwitched(_currentEventWell, _currentScreen);
			_nextScreen = INVALID_SCREEN;
		} else if (_nextScreen == _currentScreen && _nextScreen != INVALID_SCREEN) {
			onScreenReturnToCurrent(_currentEventWell, _currentScreen);
			_nextScreen = INVALID_SCREEN;
		} else if (_tmpNextScreen == _currentScreen && _nextScreen == INVALID_SCREEN) {
			// Reset the current page to its untransformed state
			if (_pageTransformationEnabled && !_aborted) {
				if (_pageTransformer != null) {
					_pageTransformer.transformPage(getChildAt(_currentScreen), 0.0f);
					setTmpNextScreen(INVALID_SCREEN);
				}
			}
		}
	}

	/**
	 * Every scroll position change, from a drag or the scroller, reapplies the page transforms
	 * while a neighbour screen is targeted.
	 */
	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
		if (_pageTransformationEnabled && _tmpNextScreen != INVALID_SCREEN) {
			transformPages();
		}
	}

	/**
	 * Offsets passed to the transformer are in page units: a page whose left edge is at 2040 with
	 * scrollX 1530 and width 1020 gets 0.5. Only the current screen and _tmpNextScreen are
	 * transformed; getChildAt returns null for INVALID_SCREEN, which the null checks skip. Camera
	 * distance stays 0 unless the transformer rotates.
	 */
	public void transformPages() {
		if (_pageTransformer != null) {
			// Horizontal or vertical
			_pageTransformer.setOrientation(getOrientation());

			// Camera
			float zOffsetFactor = 0;
			if (_pageTransformer.getUseRotation()) {
				zOffsetFactor = 2 * getContext().getResources().getDisplayMetrics().density;
			}

			// Current view
			View v = getChildAt(_currentScreen);
			if (getOrientation() == PagerLayout.HORIZONTAL) {
				if (v != null && v.getVisibility() != View.GONE) {
					float transX = v.getLeft();
					float pageWidth = v.getWidth();

					float targetOffset = (transX - getScrollX()) / pageWidth;
					_pageTransformer.transformPage(v, targetOffset);
					v.setCameraDistance(pageWidth * zOffsetFactor);
				}

				// view on focus
				v = getChildAt(_tmpNextScreen);
				if (v != null && v.getVisibility() != View.GONE) {
					float transX = v.getLeft();
					float pageWidth = v.getWidth();

					float targetOffset = (transX - getScrollX()) / pageWidth;
					_pageTransformer.transformPage(v, targetOffset);
					v.setCameraDistance(pageWidth * zOffsetFactor);
				}
			} else {
				// current view
				if (v != null && v.getVisibility() != View.GONE) {
					float transY = v.getTop();
					float pageHeight = v.getHeight();

					float targetOffset = (transY - getScrollY()) / pageHeight;
					_pageTransformer.transformPage(v, targetOffset);
					v.setCameraDistance(pageHeight * zOffsetFactor);
				}

				// view on focus
				v = getChildAt(_tmpNextScreen);
				if (v != null && v.getVisibility() != View.GONE) {
					float transY = v.getTop();
					float pageHeight = v.getHeight();

					float targetOffset = (transY - getScrollY()) / pageHeight;
					_pageTransformer.transformPage(v, targetOffset);
					v.setCameraDistance(pageHeight * zOffsetFactor);
				}
			}
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		performScroll(_initialXScrollStarted, _initialYScrollStarted, l, t, oldl, oldt);
		super.onScrollChanged(l, t, oldl, oldt);
	}

	public boolean isLastScreen() {
		return getCurrentScreen() == getChildCount() - 1;
	}

	public int getCurrentScreen() {
		return _currentScreen;
	}

	public void setCurrentScreen(int currentScreen) {
		setCurrentScreen(currentScreen, true);
	}

	public void previousScreen() {
		setCurrentScreen(_currentScreen - 1, false);
	}

	public void nextScreen() {
		setCurrentScreen(_currentScreen + 1, false);
	}

	/**
	 * Moves to the given screen without animation, optionally firing the switch callbacks
	 * 
	 * @param currentScreen
	 *            the screen to show
	 * @param fireEvents
	 *            true to notify the listeners
	 */
	public void setCurrentScreen(int currentScreen, boolean fireEvents) {
		_currentScreen = Math.max(0, Math.min(currentScreen, getChildCount() - 1));
		if (fireEvents) {
			onScreenBeginSwitching(null, _currentScreen);
		}
		int x = 0;
		int y = 0;

		if (!_inversedReading) {
			if (_orientation == HORIZONTAL) {
				x = _currentScreen * getWidth() + _currentScreen * _marginViews;
			} else {
				y = _currentScreen * getHeight() + _currentScreen * _marginViews;
			}
		} else {
			if (_orientation == HORIZONTAL) {
				x = -(_currentScreen * getWidth() + _currentScreen * _marginViews);
			} else {
				y = -(_currentScreen * getHeight() + _currentScreen * _marginViews);
			}
		}

		scrollTo(x, y);
		if (fireEvents) {
			onScreenSwitched(null, _currentScreen);
		}
		invalidate();
	}

	public void addOnScreenSwitchListener(OnScreenSwitchListener onScreenSwitchListener) {
		_onScreenSwitchListeners.add(OnScreenSwitchListener.class, onScreenSwitchListener);
	}

	public void removeOnScreenSwitchListener(OnScreenSwitchListener onScreenSwitchListener) {
		_onScreenSwitchListeners.remove(OnScreenSwitchListener.class, onScreenSwitchListener);
	}

	/**
	 * Specifies a listener to receive notifications of scrolling for this View
	 * 
	 * @param onScrollListener
	 *            the listener to notify
	 */
	public void setOnScrollListener(OnScrollListener onScrollListener) {
		_onScrollListener = onScrollListener;
	}

	/**
	 * Stores the event well so the end-of-animation callbacks can pass it on;
	 * performScreenSwitched clears it after notifying.
	 */
	public void performScreenBeginSwitching(ITouchEventWell viewEventWell, int screen) {
		_currentEventWell = viewEventWell;
		OnScreenSwitchListener[] listeners = _onScreenSwitchListeners.getListeners(OnScreenSwitchListener.class);
		for (OnScreenSwitchListener onScreenSwitchListener : listeners) {
			onScreenSwitchListener.onScreenBeginSwitching(this, screen, viewEventWell);
		}
	}

	public void performScreenSwitched(ITouchEventWell viewEventWell, int screen) {
		OnScreenSwitchListener[] listeners = _onScreenSwitchListeners.getListeners(OnScreenSwitchListener.class);
		for (OnScreenSwitchListener onScreenSwitchListener : listeners) {
			onScreenSwitchListener.onScreenSwitched(this, screen, viewEventWell);
		}
		_currentEventWell = null;
	}

	public void performScreenReturnToCurrent(ITouchEventWell viewEventWell, int screen) {
		OnScreenSwitchListener[] listeners = _onScreenSwitchListeners.getListeners(OnScreenSwitchListener.class);
		for (OnScreenSwitchListener onScreenSwitchListener : listeners) {
			onScreenSwitchListener.onScreenReturnToCurrent(this, screen, viewEventWell);
		}
	}

	/**
	 * Every listener is asked in order, but once one returns false the remaining listeners are
	 * skipped by short-circuit evaluation and the result stays false.
	 */
	public boolean performScreenScrolled(ITouchEventWell viewEventWell, int screen, float xRatio) {
		boolean okToScrollPager = true;
		OnScreenSwitchListener[] listeners = _onScreenSwitchListeners.getListeners(OnScreenSwitchListener.class);
		for (OnScreenSwitchListener onScreenSwitchListener : listeners) {
			okToScrollPager = okToScrollPager && onScreenSwitchListener.onScreenScrolled(this, screen, viewEventWell, xRatio);
		}
		return okToScrollPager;
	}

	public void performScreenFlinged(ITouchEventWell viewEventWell, int screen, float velocityX, float velocityY) {
		OnScreenSwitchListener[] listeners = _onScreenSwitchListeners.getListeners(OnScreenSwitchListener.class);
		for (OnScreenSwitchListener onScreenSwitchListener : listeners) {
			onScreenSwitchListener.onScreenFlinged(velocityX, velocityY);
		}
	}

	public void performHorizontalScrollFinished(ITouchEventWell viewEventWell, int screen) {
		OnScreenSwitchListener[] listeners = _onScreenSwitchListeners.getListeners(OnScreenSwitchListener.class);
		for (OnScreenSwitchListener onScreenSwitchListener : listeners) {
			onScreenSwitchListener.onHorizontalScrollFinished();
		}
	}

	public void buildVelocityTracker(MotionEvent event) {
		if (_velocityTracker == null) {
			_velocityTracker = VelocityTracker.obtain();
		}
		_velocityTracker.addMovement(event);
	}

	public VelocityTracker getVelocityTracker() {
		return _velocityTracker;
	}

	public void recycleVelocityTracker() {
		if (_velocityTracker != null) {
			_velocityTracker.recycle();
			_velocityTracker = null;
		}
	}

	public void performScroll(int initialX, int initialY, int h, int v, int oldh, int oldv) {
		if (_onScrollListener != null) {
			_onScrollListener.onScroll(initialX, initialY, h, v, oldh, oldv);
		}
	}

	/**
	 * Indicates that the EventWell will snap back after an action on the side of the PagerLayout.
	 * 
	 * @return true if snap is authorized
	 */
	public boolean isSnapEnableWhenScaled() {
		return _isSnapEnableWhenScaled;
	}

	public void setSnapEnableWhenScaled(boolean isSnapEnableWhenScaled) {
		this._isSnapEnableWhenScaled = isSnapEnableWhenScaled;
	}

	/**
	 * Same as {@link #isSnapEnableWhenScaled()}
	 */
	public boolean canSnapPagerEventWell() {
		return _isSnapEnableWhenScaled;
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		// A running snap is stopped because its target offset was computed for the old size.
		super.onConfigurationChanged(newConfig);
		if (!_scroller.isFinished()) {
			_scroller.abortAnimation();
		}
	}

	/**
	 * autoLoad is not used.
	 */
	public void setAdapter(PagerAdapter adapter, boolean autoLoad) {
		setAdapter(adapter);
	}

	public void setAdapter(PagerAdapter adapter) {
		_adapter = adapter;
	}

	public PagerAdapter getAdapter() {
		return _adapter;
	}

	/**
	 * Initialize the page transformer
	 */
	public void initializePageTransformer() {
		if (_tmpNextScreen != INVALID_SCREEN) {
			PagerAdapter adapter = getAdapter();
			if (adapter != null) {
				_pageTransformer = getAdapter().getPageTransformer(getContext(), _currentScreen, _tmpNextScreen);
			} else {
				Log.e(LOG_TAG, "null adapter in initializePageTransformer. Adapter can't be null.");
				initializePageTransformerAsDefault();
			}
			if (_pageTransformer != null) {
				_pageTransformer.setOrientation(getOrientation());
			} else {
				initializePageTransformerAsDefault();
			}
		} else {
			initializePageTransformerAsDefault();
		}
	}

	/**
	 * Initialize the page transformer with the default transition
	 */
	protected void initializePageTransformerAsDefault() {
		_pageTransformer = PageTransformerManager.getInstance().getRelativePageTransformer(PageTransition.TransitionType.NONE);
		if (_pageTransformer != null) {
			_pageTransformer.setUseFade(false);
			_pageTransformer.setOrientation(getOrientation());
		}
	}

	public static interface OnScreenSwitchListener extends EventListener {
		void onScreenBeginSwitching(PagerLayout pager, int screen, ITouchEventWell viewEventWell);

		void onScreenSwitched(PagerLayout pager, int screen, ITouchEventWell viewEventWell);

		void onScreenReturnToCurrent(PagerLayout pager, int screen, ITouchEventWell viewEventWell);

		boolean onScreenScrolled(PagerLayout pager, int screen, ITouchEventWell viewEventWell, float xRatio);

		boolean onScreenFlinged(float velocityX, float velocityY);

		void onHorizontalScrollFinished();

	}

	/**
	 * Interface definition for a callback to be invoked when scrolling on the ViewGroup.
	 */
	public static interface OnScrollListener {
		/**
		 * Callback method to be invoked when scrolling on the PagerLayout. <br/>
		 * See {@link View#onScrollChanged(int, int, int, int)}.
		 * 
		 * @param initialLeft
		 *            Horizontal scroll origin when the last snap started.
		 * @param initialTop
		 *            Vertical scroll origin when the last snap started.
		 * @param left
		 *            Current horizontal scroll origin.
		 * @param top
		 *            Current vertical scroll origin.
		 * @param oldLeft
		 *            previous horizontal scroll origin.
		 * @param oldTop
		 *            Previous vertical scroll origin.
		 */
		void onScroll(int initialLeft, int initialTop, int left, int top, int oldLeft, int oldTop);
	}

	public int getInitialXScrollStarted() {
		return _initialXScrollStarted;
	}

	public int getInitialYScrollStarted() {
		return _initialYScrollStarted;
	}

}

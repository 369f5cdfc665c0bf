package com.ralvavan.framework.utils.widgets.directionalpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import com.ralvavan.framework.utils.view.LayoutDirectionCompat;

import java.util.LinkedList;
import java.util.Queue;

/**
 * A Directional Horizontal/Vertical ViewPager-like AdapterView using a Scroller and meant to be recycled.<br>
 * This view can be used as both horizontal and vertical component and support opt-in snapping.<br>
 * <br>
 * It can also be used as a substitute to a "simple" Gallery, adapted to touch devices.
 */
public class DirectionalPager extends AdapterView<ListAdapter> implements LayoutDirectionCompat.LayoutDirectionViewCompat {

    /**
     * Developer debug flag.<br>
     */
    public static final boolean DEBUG = false;

    public static final boolean DEBUG_2D_PARENT_ONLY = false;

    /**
     * Orientation of the DirectionalPager.<br>
     * Can either be one of <code>HORIZONTAL</code> or <code>VERTICAL</code>.<br>
     */
    public static enum Orientation {
        HORIZONTAL,
        VERTICAL
    }

    /**
     * Interface for receiving callbacks from the DirectionalPage once an item is being selected/centered.<br>
     * Make sure to take into account the {@link DirectionalPager#_displayedViews} array and {@link View#getTag()} to
     * handle view recycling properly.<br>
     * Those callbacks will only be dispatched when snapping is enabled.
     */
    public interface OnCellChangeListener {
        void onCellCentered(int position, View cellView, DirectionalPager parent);
        void onCellSelected(int position, View cellView, DirectionalPager parent);
    }

    /**
     * Interface for receiving callbacks from the DirectionalPager once a delta-scroll is occuring and when the
     * resulting scroll needs to be treated.
     */
    public interface OnScrollChangeListener {
        void onScrollChanged(int currentCellPosition, int offsetScroll, DirectionalPager parent);
    }

    /**
     * Recycle bin of views for a {@link DirectionalPager}.<br>
     * A bin can be shared between pagers whose adapters produce the same kind of views; sharing it between adapters
     * producing different kinds of views will break recycling.
     */
    public static class RecycleBin {

        protected Queue<View> _recyclable;

        public RecycleBin() {
            super();

            this._recyclable = new LinkedList<View>();
        }

        public void offer(View recyclable) {
            _recyclable.offer(recyclable);
        }

        public View poll() {
            return _recyclable.poll();
        }
    }

    /**
     * Default threshold for a swipe velocity to be considered as a swipe.
     * This is used when using a simple-swipe.
     */
    public static final int DEFAULT_MIN_VELOCITY_FOR_SWIPE = 1000;
    /**
     * Default units used by the velocity tracker when computing the fling velocity.
     */
    public static final int DEFAULT_VELOCITY = 800;
    /**
     * Default time for animated scrolls and snaps.
     */
    public static final int ANIMS_DEF_DURATION = 250;

    /**
     * Adapter of the current DirectionalPager.<br>
     * The adapter provides/recycle items displayed in the view.
     */
    protected ListAdapter _adapter;
    /**
     * Whether scrolling should always snap to a given cell.
     */
    protected boolean _enableSnap;
    /**
     * Whether centering should be enabled.<br>
     * When centering is enabled, cells will be centered with a margin on the start (top/left).
     */
    protected boolean _enableCentering;
    /**
     * Convenience method for simplifying swipe.<br>
     * If this is enabled, scrolling is temporarily disabled when swiping and only one cell at a time can be swiped.<br>
     * This avoids having to handle a children scrolling.
     */
    protected boolean _enableSimpleSwipe;
    /**
     * Disables overscrolling (and bounce) when going even one pixel out of the scroll bounds on the orientation axis.
     */
    protected boolean _disableOverscrollOnOrientationAxis;
    /**
     * Disables overscrolling (and bounce) when going even one pixel out of the scroll bounds on the other axis.
     */
    protected boolean _disableOverscrollOnOtherAxis;
    /**
     * Threshold for a swipe velocity to be considered as a swipe.
     * This will be used only when using {@link DirectionalPager#_enableSimpleSwipe}.
     */
    protected int _minVelocityForSwipe;
    /**
     * Ratio of a cell's size to the pager's size (without padding) on the orientation axis.
     */
    protected float _cellsRatio;
    /**
     * The spacing between cells.
     */
    protected int _cellSpacing;
    /**
     * Dynamically measured cell size for the current measurement and layout step.<br>
     * When out of a layout, <b>this represent the cell size of the <i>previous</i> layout step</b>
     */
    protected int _measuredCellSize;
    /**
     * Layout direction (LTR/RTL) of the current DirectionalPager.
     */
    protected LayoutDirectionCompat.Directions _layoutDirection;
    /**
     * Position of the current cell.<br>
     */
    protected int _currentCell;
    /**
     * Position of the last cell at the moment of the last touch down.
     */
    protected int _cellOnDown;
    /**
     * Position of the first cell currently on screen.<br>
     */
    protected int _firstCell;
    /**
     * Position of the last cell currently on screen.<br>
     */
    protected int _lastCell;
    /**
     * How many cells are kept displayed on each side of the current cell.<br>
     */
    protected int _sideCellCount;
    /**
     * Orientation of the DirectionalPager.<br>
     * Can either be one of <code>HORIZONTAL</code> or <code>VERTICAL</code>.<br>
     */
    protected Orientation _orientation;
    /**
     * RecycleBin for the DirectionalPager.<br>
     */
    protected RecycleBin _recycleBin;
    protected OnCellChangeListener _listener;
    protected OnScrollChangeListener _scrollListener;
    protected OverScroller _scroller;
    protected SparseArray<View> _displayedViews;
    /**
     * The current velocity tracker for the DirectionalPager.<br>
     * This is used for flinging and providing velocity for the OverScroller.<br>
     * Creation of this velocity tracker is handled in {@link View#onAttachedToWindow()}  .
     * @see View#onAttachedToWindow()
     */
    protected VelocityTracker _velocityTracker;
    /**
     * Units passed to the velocity tracker when computing the fling velocity.
     */
    protected int _velocity;
    /**
     * Whether the DirectionalPager is currently being dragged
     */
    protected boolean _scrolling;
    /**
     * Whether the view is currently snapping to screen bounds
     * or to the current cell position.
     */
    protected boolean _snapping;
    /**
     * Point used to save the last point where a "touchDown" event occured.<br>
     * This is used for avoiding false positives of a same spot "flinging".
     */
    protected Point _lastDown;
    /**
     * Point used to save the latest points of scroll changes.
     */
    protected Point _lastScrollMove;
    /**
     * Vector of movements from a touch down.<br>
     * Used for determining whether children should be scrolled instead of the pager.
     */
    protected Point _moveSum;
    /**
     * Cached minimum value of the scroll x, this is to not calculate it several times.
     *
     * @see DirectionalPager#_enableCentering
     * @see DirectionalPager#getMeasuredMinimumScroll()
     */
    protected int _cachedScrollMinX;
    /**
     * Cached maximum value of the scroll x, this is to not calculate it several times.
     *
     * @see DirectionalPager#_enableCentering
     */
    protected int _cachedScrollMaxX;
    /**
     * Cached minimum value of the scroll y, this is to not calculate it several times.
     *
     * @see DirectionalPager#_enableCentering
     * @see DirectionalPager#getMeasuredMinimumScroll()
     */
    protected int _cachedScrollMinY;
    /**
     * Cached maximum value of the scroll y, this is to not calculate it several times.
     *
     * @see DirectionalPager#_enableCentering
     */
    protected int _cachedScrollMaxY;
    /**
     * Callback that will be run if a smooth scroll finished.<br>
     * This should be <code>null</code> every time a smooth scroll occurs and not finished.
     */
    protected Runnable _currentSmoothScrollCallback;
    /**
     * Last touched view during the last touch sequence.
     */
    View _lastTouchedView;

    /**
     * ONLY for debugging purposes.<br>
     */
    private Paint _debugPaint = new Paint() {
        {
            setColor(Color.RED);
        }
    };

    /**
     * Creates a new DirectionalPager, with a Scroller.<br>
     * Sets the default ratio for cells to 1.
     *
     * @param context  {@inheritDoc}
     * @param attrs    {@inheritDoc}
     * @param defStyle {@inheritDoc}
     */
    public DirectionalPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this._orientation = Orientation.HORIZONTAL;
        this._cellsRatio = 1.0F;
        this._displayedViews = new SparseArray<View>();
        this._cellSpacing = 0;
        this._layoutDirection = LayoutDirectionCompat.Directions.LTR;

        /*
         * Initializing others parameters
         */
        this._enableSnap = true;
        // Centering starts out following the snap setting, so both default to true.
        this._enableCentering = _enableSnap;

        this._enableSimpleSwipe = false;
        this._disableOverscrollOnOrientationAxis = false;
        // By default only the orientation axis may overscroll.
        this._disableOverscrollOnOtherAxis = true;
        this._minVelocityForSwipe = DEFAULT_MIN_VELOCITY_FOR_SWIPE;

        this._currentCell = 0;
        this._cellOnDown = this._currentCell;
        this._firstCell = 0;
        this._lastCell = 0;
        this._sideCellCount = 0;

        this._scrolling = false;
        this._snapping = false;

        this._velocity = DEFAULT_VELOCITY;

        this._lastDown = new Point();
        this._lastScrollMove = new Point();
        this._moveSum = new Point();

        _currentSmoothScrollCallback = null;

        this._scroller = new OverScroller(context);

        setWillNotDraw(false);
    }

    /**
     * Constructor for the DirectionalPager used from layout XML.
     * @see DirectionalPager#DirectionalPager(Context, AttributeSet, int)
     */
    public DirectionalPager(Context context) {
        this(context, null);
    }

    /**
     * Constructor for the DirectionalPager used from layout XML.
     * @see DirectionalPager#DirectionalPager(Context, AttributeSet, int)
     */
    public DirectionalPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Sets the {@link RecycleBin} used by the adapter of the DirectionalPager.<br>
     * It needs to be set before any recycling call by the adapter recycling logic, so call this just after adding the
     * pager component to a layout and before setting its adapter.<br>
     *
     * @param recycleBin RecycleBin to be used.
     *
     * @see DirectionalPager.RecycleBin
     */
    public void setRecycleBin(RecycleBin recycleBin) {
        this._recycleBin = recycleBin;
    }

    @Override
    public int getSelectedItemPosition() {
        return _currentCell;
    }

    @Override
    public int getFirstVisiblePosition() {
        return _firstCell;
    }

    @Override
    public int getLastVisiblePosition() {
        return _lastCell;
    }

    @Override
    public ListAdapter getAdapter() {
        return _adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A null adapter is rejected because the observer and the cell counts use it directly.
        if (adapter == null)
            throw new IllegalArgumentException();
        // Old views are returned to the bin before removal so the new adapter can reuse them.
        if (_adapter != null) {
            _adapter.unregisterDataSetObserver(_observer);//unregister old adapter
            // Remove views from the display, so that they may be recycled
            recycleDisplayedCells();
            removeAllViewsInLayout();//delete old views
            _displayedViews.clear();//clear cache
        }
        _adapter = adapter;
        _adapter.registerDataSetObserver(_observer);//register new adapter

        computeCellSizeAndScrollBounds();
        requestLayoutIfNeeded();
    }

    @Override
    public View getSelectedView() {
        return _displayedViews.get(_currentCell);
    }

    @Override
    public void setSelection(int position) {
        // The animation is stopped first, so that computeScroll does not move the view away from
        // the new position.
        _scroller.abortAnimation();
        recycleDisplayedCells();
        removeAllViewsInLayout();//delete old views
        _displayedViews.clear();//clear cache
        _currentCell = position;
        scrollToPosition(position);
        addDisplayedCells();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        // While the scroller runs, each frame applies its position and schedules another frame.
        if (_scroller.computeScrollOffset()) {
            scrollTo(_scroller.getCurrX(), _scroller.getCurrY());
            awakenScrollBars();
            postInvalidate();
        } else {
            // When a drag or a snap has ended, the selection is dispatched once and the pending
            // callback runs once, then it is cleared. This lets a new callback be queued.
            if (_scrolling || _snapping) {
                if (_snapping) {
                    _snapping = false;
                    dispatchCellSelected();
                }
                // Once scrolling has eventually finished, call the callback if any.
                if (_currentSmoothScrollCallback != null) {
                    _currentSmoothScrollCallback.run();
                    _currentSmoothScrollCallback = null;
                }
            } else {
                // With nothing running and no finger down, this settles onto a cell or back within
                // bounds. Because snap() starts a new scroll, the loop ends once the snap
                // finishes.
                snap();
            }
        }
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        /*
         * Determine if the currentCell has changed and if we should add cells to recycle.
         */

        int newPos = getPositionFromCurrentScrollOffset();

        // -1 means no valid position was found, and the current cell is then kept as it is.
        if (newPos != -1 && newPos != _currentCell) {
            // This is the window the current cell keeps before it changes. Cells outside it on the
            // side being left are recycled before the new cell's window is filled in.
            int first = Math.max(0, _currentCell - _sideCellCount);
            int last = Math.min(_adapter.getCount(), _currentCell + _sideCellCount + 1);

            /*
             * Are we going 'left' or 'right' ?
             * Recycle the 'loosing' side view.
             */
            if (newPos > _currentCell) {
                // right / bottom
                for (int i = _firstCell; i < first; ++i) {
                    recycleCell(i);
                }
            } else if (newPos < _currentCell) {
                // left / top
                for (int i = _lastCell; i >= last; --i) {
                    recycleCell(i);
                }
            }

            // The current cell must be updated before both dispatching and addDisplayedCells,
            // because both read _currentCell.
            _currentCell = newPos;
            dispatchCellCentered();
            addDisplayedCells();
        }

        if (_scrollListener != null) {
            _scrollListener.onScrollChanged(_currentCell, getScroll(), this);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A tracker is obtained on attach and released on detach. Touch handling outside that
        // window has no tracker.
        _velocityTracker = VelocityTracker.obtain();

        if (_adapter != null) {
            addDisplayedCells();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        _velocityTracker.recycle();

        recycleDisplayedCells();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        boolean returnValue = false;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                _scroller.forceFinished(true);
                _lastDown.set((int) event.getX(), (int) event.getY());
                _lastScrollMove.set((int) event.getX(), (int) event.getY());
                _cellOnDown = _currentCell;

                _scrolling = true;
                returnValue = true;
                break;

            case MotionEvent.ACTION_CANCEL:
                _velocityTracker.clear();
                _scroller.forceFinished(true);
                snap();
                returnValue = true;
                getParent().requestDisallowInterceptTouchEvent(false);
                break;

            case MotionEvent.ACTION_UP:
                // A tap without movement only snaps back. Flinging here would feed a stale
                // velocity.
                if (_lastDown.equals(_lastScrollMove)) {
                    snap();
                    break;
                }

                _velocityTracker.computeCurrentVelocity(_velocity);
                _scrolling = false;
                returnValue = true;

                int xVelocity = (int) _velocityTracker.getXVelocity();
                int yVelocity = (int) _velocityTracker.getYVelocity();
                getParent().requestDisallowInterceptTouchEvent(false);

                int scrollX = getScrollX();
                int scrollY = getScrollY();

                int overscrollX = 0;
                int overscrollY = 0;

                if (_orientation == Orientation.HORIZONTAL) {
                    // Overscroll specified
                    if (!_disableOverscrollOnOrientationAxis) {
                        if (scrollX < _cachedScrollMinX) {
                            // Below the minimum, the overscroll distance is taken as the absolute
                            // scroll. This matches the distance only when the minimum is 0.
                            overscrollX = Math.abs(scrollX);
                        } else if (scrollX > _cachedScrollMaxX) {
                            overscrollX = Math.abs(scrollX) - _cachedScrollMaxX;
                        }
                    }
                    if (!_disableOverscrollOnOtherAxis) {
                        overscrollY = Math.abs(scrollY);
                    }
                } else if (_orientation == Orientation.VERTICAL) {
                    // Overscroll specified
                    if (!_disableOverscrollOnOrientationAxis) {
                        if (scrollY < _cachedScrollMinY) {
                            overscrollY = Math.abs(scrollY);
                        } else if (scrollY > _cachedScrollMaxY) {
                            overscrollY = Math.abs(scrollY) - _cachedScrollMaxY;
                        }
                    }
                    if (!_disableOverscrollOnOtherAxis) {
                        overscrollX = Math.abs(scrollX);
                    }
                }

                // If we're using a simple swipe, we won't fling/scroll
                // The swipe direction only needs to be saved in the cell changing.
                if (_enableSimpleSwipe) {
                    // Only one cell change is allowed per gesture. The cell is kept if scrolling
                    // has already moved it.
                    if (_cellOnDown == _currentCell) {
                        if (_orientation == Orientation.HORIZONTAL) {
                            // A positive velocity means the finger moves toward the start, so the
                            // pager goes back one cell. Both directions are clamped to the adapter
                            // range.
                            int swipeXVelocity = isLayoutRtlCompat() ? -xVelocity : xVelocity;
                            if (swipeXVelocity > _minVelocityForSwipe) {
                                _currentCell = Math.max(0, _currentCell - 1);
                            } else if (swipeXVelocity < -_minVelocityForSwipe) {
                                _currentCell = Math.min(_adapter.getCount() - 1, _currentCell + 1);
                            }
                        } else if (_orientation == Orientation.VERTICAL) {
                            if (yVelocity > _minVelocityForSwipe) {
                                _currentCell = Math.max(0, _currentCell - 1);
                            } else if (yVelocity < -_minVelocityForSwipe) {
                                _currentCell = Math.min(_adapter.getCount() - 1, _currentCell + 1);
                            }
                        }
                    }
                    snap();
                } else {
                    // If we're scrolling out of bounds, snap back without any fling.
                    if (scrollX < _cachedScrollMinX || scrollX > _cachedScrollMaxX || scrollY < _cachedScrollMinY || scrollY > _cachedScrollMaxY) {
                        snap();
                    } else {
                        // Need to make sure there's only one animation running with the Scroller.
                        _scroller.forceFinished(true);
                        // Provided values for fling and scroll boundaries
                        // "If such boundaries exist, the scroller will bounce back (assuming provided values > 0"
                        // @see OverScroller#fling(int, int, int, int, int, int, int, int, int, int)
                        _scroller.fling(
                                scrollX,
                                scrollY,
                                -xVelocity,
                                -yVelocity,
                                _cachedScrollMinX,
                                _cachedScrollMaxX,
                                _cachedScrollMinY,
                                _cachedScrollMaxY,
                                overscrollX,
                                overscrollY
                        );
                        postInvalidate();
                    }
                }

                break;

            case MotionEvent.ACTION_MOVE:
                // Drags are ignored while a snap animation runs, so the two do not fight over the
                // scroll position.
                if (!_snapping) {
                    int deltaScrollX = (int) (_lastScrollMove.x - event.getX());
                    int deltaScrollY = (int) (_lastScrollMove.y - event.getY());

                    _lastScrollMove.set((int) event.getX(), (int) event.getY());

                    /*
                     * When moving, we only need to make sure we'll allow the horizontal scroll if scrolling horizontally
                     * or the vertical scroll if scrolling vertically.
                     */
                    returnValue = true;
                    awakenScrollBars();

                    // The parent is kept from stealing the gesture only when the movement favors
                    // the pager's own axis.
                    if (_orientation == Orientation.HORIZONTAL && deltaScrollX > deltaScrollY
                            || _orientation == Orientation.VERTICAL && deltaScrollY > deltaScrollX) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }

                    _velocityTracker.addMovement(event);

                    // Without overscroll restriction nor simple swipe, the deltas are applied as they are.
                    if (!_disableOverscrollOnOrientationAxis && !_disableOverscrollOnOtherAxis && !_enableSimpleSwipe) {
                        scrollBy(deltaScrollX, deltaScrollY);
                    } else {
                        int newScrollX = getScrollX() + deltaScrollX;
                        int newScrollY = getScrollY() + deltaScrollY;

                        if (_disableOverscrollOnOrientationAxis) {
                            if (_orientation == Orientation.HORIZONTAL) {
                                newScrollX = Math.max(_cachedScrollMinX, newScrollX);
                                newScrollX = Math.min(_cachedScrollMaxX, newScrollX);
                            } else {
                                newScrollY = Math.max(_cachedScrollMinY, newScrollY);
                                newScrollY = Math.min(_cachedScrollMaxY, newScrollY);
                            }
                        } else {
                            if (getScrollX() < _cachedScrollMinX && deltaScrollX < 0 || getScrollX() > _cachedScrollMaxX && deltaScrollX > 0) {
                                // Past the bounds and still moving outward, only a fifth of the
                                // movement is applied, which gives a rubber-band feel.
                                newScrollX = getScrollX() + deltaScrollX / 5;
                            }
                            if (getScrollY() < _cachedScrollMinY && deltaScrollY < 0 || getScrollY() > _cachedScrollMaxY && deltaScrollY > 0) {
                                newScrollY = getScrollY() + deltaScrollY / 5;
                            }
                        }

                        if (_disableOverscrollOnOtherAxis) {
                            if (_orientation == Orientation.HORIZONTAL) {
                                newScrollY = Math.min(_cachedScrollMaxY, newScrollY);
                                newScrollY = Math.max(_cachedScrollMinY, newScrollY);
                            } else {
                                newScrollX = Math.min(_cachedScrollMaxX, newScrollX);
                                newScrollX = Math.max(_cachedScrollMinX, newScrollX);
                            }
                        } else {
                            // When the other axis may overscroll, any movement past its bounds is
                            // damped to a fifth, in either direction.
                            if (getScrollX() < _cachedScrollMinX || getScrollX() > _cachedScrollMaxX) {
                                newScrollX = getScrollX() + deltaScrollX / 5;
                            }
                            if (getScrollY() < _cachedScrollMinY || getScrollY() > _cachedScrollMaxY) {
                                newScrollY = getScrollY() + deltaScrollY / 5;
                            }
                        }

                        /*
                         * In case of simple swipe, only up to an amount of 1 cell size to be "overrolled" is allowed.
                         */
                        if (_enableSimpleSwipe) {
                            if (_orientation == Orientation.HORIZONTAL) {
                                // Under simple swipe, the drag is held within one cell size either
                                // side of the cell touched at down.
                                newScrollX = Math.min(getScrollOffsetFromPosition(_cellOnDown) + _measuredCellSize, newScrollX);
                                newScrollX = Math.max(getScrollOffsetFromPosition(_cellOnDown) - _measuredCellSize, newScrollX);
                            } else if (_orientation == Orientation.VERTICAL) {
                                newScrollY = Math.min(getScrollOffsetFromPosition(_cellOnDown) + _measuredCellSize, newScrollY);
                                newScrollY = Math.max(getScrollOffsetFromPosition(_cellOnDown) - _measuredCellSize, newScrollY);
                            }
                        }
                        scrollTo(newScrollX, newScrollY);
                    }
                }
                break;

            default:
                break;

        }

        return returnValue;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean shouldIntercept = super.onInterceptTouchEvent(ev);

        // Multi-touch is left to the default handling.
        if (ev.getPointerCount() != 1) {
            return shouldIntercept;
        }

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                _moveSum.x = 0;
                _moveSum.y = 0;

                // Intercept the touch if a fling is still running.
                if (!_scroller.isFinished()) {
                    shouldIntercept = true;
                } else {
                    onTouchEvent(ev);
                }

                break;
            case MotionEvent.ACTION_MOVE:
                View childNeedingTouches = getViewAt((int) ev.getX(), (int) ev.getY());
                if (childNeedingTouches != null) {
                    int deltaX = _lastScrollMove.x - (int) ev.getX();
                    int deltaY = _lastScrollMove.y - (int) ev.getY();

                    _moveSum.x += Math.abs(deltaX);
                    _moveSum.y += Math.abs(deltaY);

                    boolean intercept = false;

                    // Avoid scrolling horizontally if the view can scroll horizontally, and vice-versa for
                    // vertical.
                    boolean canScrollHorizontally = true;
                    boolean canScrollVertically = true;

                    // Should the touch be intercepted for a horizontal scroll ?
                    if (_orientation == Orientation.HORIZONTAL && _moveSum.x > _moveSum.y && _moveSum.x > 5) {
                        canScrollHorizontally = !canChildsScrollHorizontally(childNeedingTouches, deltaX, (int) ev.getX() + getScrollX() - childNeedingTouches.getLeft(), (int) ev.getY() + getScrollY() - childNeedingTouches.getTop());
                        intercept = canScrollHorizontally;
                    }
                    // Should the touch be intercepted for a vertical scroll ?
                    if (_orientation == Orientation.VERTICAL && _moveSum.y > _moveSum.x && _moveSum.y > 5) {
                        canScrollVertically = !canChildsScrollVertically(childNeedingTouches, deltaY, (int) ev.getX() + getScrollX() - childNeedingTouches.getLeft(), (int) ev.getY() + getScrollY() - childNeedingTouches.getTop());
                        intercept = intercept || canScrollVertically;
                    }

                    shouldIntercept = intercept;
                    _lastScrollMove.set((int) ev.getX(), (int) ev.getY());
                }
                break;
            default:
                break;
        }

        return shouldIntercept;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        computeCellSizeAndScrollBounds();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Bounds depend on the measured size, so they are recomputed and re-snapped only when the
        // bounds changed.
        if (changed) {
            computeCellSizeAndScrollBounds();
        }

        // Missing cells are added here, including the first ones after a new adapter is set.
        if (_adapter != null) {
            addDisplayedCells();
        }

        for (int i = 0; i < _displayedViews.size(); ++i) {
            layoutCell(_displayedViews.valueAt(i), _displayedViews.keyAt(i));
        }

        /*
         * Snap to a valid position if the view was actually changed.
         */
        if (changed) {
            snap();
        }
    }

    @Override
    protected int computeHorizontalScrollOffset() {
        // Offsets are reported from the minimum bound, so scrollbars start at 0 even when the
        // minimum is negative.
        return getScrollX() - _cachedScrollMinX;
    }

    @Override
    protected int computeHorizontalScrollRange() {
        return _cachedScrollMaxX - _cachedScrollMinX + getWidth();
    }

    @Override
    protected int computeVerticalScrollOffset() {
        return getScrollY() - _cachedScrollMinY;
    }

    @Override
    protected int computeVerticalScrollRange() {
        return _cachedScrollMaxY - _cachedScrollMinY + getHeight();
    }

    public int getMeasuredCellSize() {
        return _measuredCellSize;
    }

    /**
     * Sets the {@link Orientation} of the current DirectionalPager.
     *
     * @param orient           the new Orientation.
     * @param enableScrollbars whether to enable or disable the scrollbars.
     * @param enableFadingEdge whether to enable or disable the fading edges.
     */
    public void setOrientation(Orientation orient, boolean enableScrollbars, boolean enableFadingEdge) {
        _orientation = orient;

        setHorizontalScrollBarEnabled(enableScrollbars && _orientation == Orientation.HORIZONTAL);
        setVerticalScrollBarEnabled(enableScrollbars && _orientation == Orientation.VERTICAL);
        setHorizontalFadingEdgeEnabled(enableFadingEdge && _orientation == Orientation.HORIZONTAL);
        setVerticalFadingEdgeEnabled(enableFadingEdge && _orientation == Orientation.VERTICAL);

        if (getChildCount() != 0) {
            computeCellSizeAndScrollBounds();
            requestLayoutIfNeeded();
        }
    }

    public void setCellRatio(float ratio) {
        _cellsRatio = ratio;
        if (getChildCount() != 0) {
            computeCellSizeAndScrollBounds();
            requestLayoutIfNeeded();
        }
    }

    /**
     * Sets a fixed spacing in pixels between each cells.
     * Spacing is an absolute pixel value.
     *
     * @param spacing spacing between cells in pixels.
     */
    public void setCellSpacing(int spacing) {
        _cellSpacing = spacing;
        if (getChildCount() != 0) {
            computeCellSizeAndScrollBounds();
            requestLayoutIfNeeded();
        }
    }

    public void enableSnap(boolean doSnap) {
        _enableSnap = doSnap;
    }

    public void enableCentering(boolean enableCentering) {
        _enableCentering = enableCentering;
    }

    /**
     * Whether overscroll will be enable for the orientation axis and for the other axis.<br>
     * By default the overscroll of the orientation axis is <b>enabled</b>, and the other is <b>disabled</b>.
     *
     * @param forOrientationAxis Whether overscroll is enabled or not on the axis of the DirectionalPager.
     * @param forOtherAxis       Whether overscroll is enabled or not on the other axis of the DirectionalPager.
     */
    public void enableOverscroll(boolean forOrientationAxis, boolean forOtherAxis) {
        _disableOverscrollOnOrientationAxis = !forOrientationAxis;
        _disableOverscrollOnOtherAxis = !forOtherAxis;
    }

    /**
     * Simplifies swiping on the DirectionalPager.
     * If this is enabled, scrolling is temporarily disabled when swiping and only one cell at a time can be swiped.<br>
     * This avoids having to handle a children scrolling when animating the swipe, but it also disables it.
     *
     * @param enableSimpleSwipe whether to enable or disable the simple swipe for the DirectionalPager.
     */
    public void enableSimpleSwipe(boolean enableSimpleSwipe) {
        _enableSimpleSwipe = enableSimpleSwipe;
    }

    /**
     * Sets the minimum scrolling velocity (<i>don't confuse with fling velocity</i>) to trigger a swipe and
     * changing the current cell.<br>
     * The velocity is expressed in the units set with {@link DirectionalPager#setVelocity(int)}.
     *
     * @param minVelocityForSwipe velocity as an integer.
     */
    public void setMinimumVelocityForSwipe(int minVelocityForSwipe) {
        _minVelocityForSwipe = minVelocityForSwipe;
    }

    public void setOnCellChangeListener(OnCellChangeListener listener) {
        _listener = listener;
    }

    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        _scrollListener = listener;
    }

    /**
     * Shortcut equivalent of calling <code>scrollTo(absoluteScroll, cachedScrollMinY)</code><br>
     * or <code>scrollTo(cachedScrollMinX, absoluteScroll)</code> depending on current orientation.<br>
     * It centralizes orientation handling.
     * @param absoluteScroll the x/y coordinate (depending on orientation) to which to scroll the view.
     */
    public void scrollTo(int absoluteScroll) {
        _scroller.abortAnimation();

        if (_orientation == Orientation.HORIZONTAL) {
            scrollTo(absoluteScroll, _cachedScrollMinY);
        } else if (_orientation == Orientation.VERTICAL) {
            scrollTo(_cachedScrollMinX, absoluteScroll);
        }
    }

    /**
     * Scrolls the view by <code>deltaScroll</code> pixels.<br>
     * <code>deltaScroll</code> is only used for the orientation axis, other axis is not modified.
     * @param deltaScroll delta of scroll by which to move the view on the orientation axis.
     */
    public void scrollBy(int deltaScroll) {
        if (_orientation == Orientation.HORIZONTAL) {
            scrollBy(deltaScroll, 0);
        } else if (_orientation == Orientation.VERTICAL) {
            scrollBy(0, deltaScroll);
        }
    }

    /**
     * Scrolls the view by <code>deltaScroll</code> pixels in <code>duration</code> milliseconds.<br>
     * <code>deltaScroll</code> is only used for the orientation axis, the other axis is brought back to zero.
     * @param deltaScroll How much to scroll by on the orientation axis.
     * @param duration time taken for scrolling by <code>dx</code> pixels.
     */
    public void smoothScrollByOffset(int deltaScroll, int duration) {
        int dx = 0;
        int dy = 0;

        int scrollX = getScrollX();
        int scrollY = getScrollY();

        if (_orientation == Orientation.HORIZONTAL) {
            dx = deltaScroll;
            // The other axis is brought back to 0 along with the move on the orientation axis.
            dy = -scrollY;
        } else if (_orientation == Orientation.VERTICAL) {
            dx = -scrollX;
            dy = deltaScroll;
        }

        // _snapping is set only when a scroll actually starts. Otherwise computeScroll would never
        // clear it.
        if (dx != 0 || dy != 0) {
            _snapping = true;
            _scroller.startScroll(getScrollX(), getScrollY(), dx, dy, duration);
            postInvalidate();
        }
    }

    /**
     * This simply calls {@link DirectionalPager#smoothScrollByOffset(int, int)} with a duration of
     * {@link DirectionalPager#ANIMS_DEF_DURATION}.
     * @param deltaScroll How much to scroll by on the orientation axis.
     */
    public void smoothScrollByOffset(int deltaScroll) {
        smoothScrollByOffset(deltaScroll, ANIMS_DEF_DURATION);
    }

    /**
     * Scrolls to an absolute scroll offset coordinate (usually obtained with one of the different methods to get
     * scrolls) with a <code>time</code> parameter.<br>
     * If the view is RTL, not scrolling to an absolute scroll offset might result in wrong scrolling value.
     *
     * @param absoluteScroll scroll to which to scroll the view on the orientation axis.
     * @param time           duration of the scroll in milliseconds.
     */
    public void smoothScrollTo(int absoluteScroll, int time) {
        int scrollX = getScrollX();
        int scrollY = getScrollY();

        if (_orientation == Orientation.HORIZONTAL) {
            smoothScrollByOffset(absoluteScroll - scrollX, time);
        } else if (_orientation == Orientation.VERTICAL) {
            smoothScrollByOffset(absoluteScroll - scrollY, time);
        }
    }

    /**
     * This simply calls {@link DirectionalPager#smoothScrollTo(int, int)} with a duration of
     * {@link DirectionalPager#ANIMS_DEF_DURATION}.
     * @param absoluteScroll (position of the pager: this can be obtained with one of the scroll getters of the pager).
     */
    public void smoothScrollTo(int absoluteScroll) {
        smoothScrollTo(absoluteScroll, ANIMS_DEF_DURATION);
    }

    /**
     * Scrolls to a cell's position with a <code>time</code> parameter.<br>
     *
     * @param position the adapter position of the cell to scroll to.
     * @param time     duration of the scroll in milliseconds.
     */
    public void smoothScrollToPosition(int position, int time) {
        smoothScrollTo(getScrollOffsetFromPosition(position), time);
    }

    /**
     * This simply calls {@link DirectionalPager#smoothScrollToPosition(int, int)} with a duration of
     * {@link DirectionalPager#ANIMS_DEF_DURATION}.
     * @param position the adapter position of the cell to scroll to.
     */
    public void smoothScrollToPosition(int position) {
        smoothScrollToPosition(position, ANIMS_DEF_DURATION);
    }

    /**
     * Smoothly scrolls to a position and run a <code>Runnable</code> <code>callback</code> when scrolling finished.<br>
     * <br>
     * This allows to <i>wait</i> until the scrolling finished before running anything.
     * @param position Position of the pager to scroll to.
     * @param time duration of the scroll in milliseconds.
     * @param callback callback for when the scrolling finished.
     */
    public void smoothScrollToPositionWithCallback(int position, int time, Runnable callback) {
        // Only one callback may be pending at a time. A request made while one is pending is
        // dropped without running its callback.
        if (_currentSmoothScrollCallback != null) {
            return;
        } else {
            int newScrollOffset = getScrollOffsetFromPosition(position);

            if ((_orientation == Orientation.HORIZONTAL ? getScrollX() : getScrollY()) != newScrollOffset) {
                _currentSmoothScrollCallback = callback;
                smoothScrollToPosition(position, time);
            } else {
                // Already in place, so the callback runs at once because no scroll will finish to
                // trigger it.
                callback.run();
            }
        }
    }

    /**
     * Callback version of {@link DirectionalPager#smoothScrollToPosition(int)}.
     * @param position Position of the pager to scroll to.
     * @param callback callback for when the scrolling finished (with the standard duration).
     */
    public void smoothScrollToPositionWithCallback(int position, Runnable callback) {
        smoothScrollToPositionWithCallback(position, ANIMS_DEF_DURATION, callback);
    }

    /**
     * Smoothly scrolls to an absolute scroll position and run a <code>Runnable</code> <code>callback</code>
     * when scrolling finished.<br>
     * <br>
     * This allows to <i>wait</i> until the scrolling finished before running anything.
     * @param offset Position of the pager to scroll to.
     * @param time duration of the scroll in milliseconds.
     * @param callback callback for when the scrolling finished.
     */
    public void smoothScrollToOffsetWithCallback(int offset, int time, Runnable callback) {
        if (_currentSmoothScrollCallback != null) {
            return;
        } else {
            int newScrollOffset = offset;
            if ((_orientation == Orientation.HORIZONTAL ? getScrollX() : getScrollY()) != newScrollOffset) {
                _currentSmoothScrollCallback = callback;
                smoothScrollTo(offset, time);
            } else {
                callback.run();
            }
        }
    }

    /**
     * Callback version of {@link DirectionalPager#smoothScrollTo(int)}
     * @param offset Position of the pager to scroll to.
     * @param callback callback for when the scrolling finished (with the standard duration).
     */
    public void smoothScrollToOffsetWithCallback(int offset, Runnable callback) {
        smoothScrollToOffsetWithCallback(offset, ANIMS_DEF_DURATION, callback);
    }

    @Override
    public void setLayoutDirectionCompat(LayoutDirectionCompat.Directions layoutDirection) {
        // The requested direction is resolved for this view before it is stored.
        this._layoutDirection = LayoutDirectionCompat.resolveLayoutDirection(this, layoutDirection);
    }

    @Override
    public LayoutDirectionCompat.Directions getLayoutDirectionCompat() {
        return _layoutDirection;
    }

    public boolean isLayoutRtlCompat() {
        // RTL only affects horizontal pagers. Vertical ones always lay out from the top.
        return this._orientation == Orientation.HORIZONTAL && getLayoutDirectionCompat() == LayoutDirectionCompat.Directions.RTL;
    }

    /**
     * Sets the units used by the velocity tracker when computing the fling velocity.
     */
    public void setVelocity(int velocity) {
        this._velocity = velocity;
    }

    /**
     * Scrolls to the bounds of the scrolling, determined by the pager cached scroll bounds.
     */
    protected void smoothScrollToScrollBounds() {
        int scrollX = getScrollX();
        int scrollY = getScrollY();

        int newScrollX = scrollX;
        int newScrollY = scrollY;

        // The scroll is clamped to the cached bounds on both axes. A bounce is started only if the
        // scroll was out of bounds.
        newScrollX = Math.max(_cachedScrollMinX, newScrollX);
        newScrollY = Math.max(_cachedScrollMinY, newScrollY);

        newScrollX = Math.min(_cachedScrollMaxX, newScrollX);
        newScrollY = Math.min(_cachedScrollMaxY, newScrollY);

        if (scrollX != newScrollX || scrollY != newScrollY) {
            _snapping = true;
            _scroller.startScroll(scrollX, scrollY, newScrollX - scrollX, newScrollY - scrollY, ANIMS_DEF_DURATION);
            postInvalidate();
        }
    }

    /**
     * Snaps to the current cell position if snapping is enabled, or computes new scroll value from scroll limits and
     * bounces back to it (for fling).
     */
    protected void snap() {
        // With snapping on, the pager settles on the current cell. Otherwise it only returns
        // within the bounds.
        if (_enableSnap) {
            smoothScrollToPosition(_currentCell);
        } else {
            smoothScrollToScrollBounds();
        }
    }

    /**
     * Gets the view under position <code>(x, y)</code> in the current DirectionalPager.<br>
     * Will return null if there isn't any view currently displayed at this position.
     * @param x position on the x-axis for the current DirectionalPager.
     * @param y position on the y-axis for the current DirectionalPager.
     * @return The View under <code>(x, y)</code>, or null if there is none.
     */
    @SuppressWarnings("IfStatementWithTooManyBranches")
    protected View getViewAt(int x, int y) {
        View result = null;
        int scroll = getScroll();
        int absoluteScroll = 0;

        if (_orientation == Orientation.HORIZONTAL) {
            absoluteScroll = isLayoutRtlCompat() ? -x : x;
        } else {
            absoluteScroll = y;
        }

        int pos = getPositionFromScrollOffset(scroll + absoluteScroll);

        // In RTL, the position found is mirrored around the current cell and then clamped to the
        // adapter range.
        if (isLayoutRtlCompat()) {
            // Cell on the right
            if (pos == _currentCell) {
                result = _displayedViews.get(_currentCell);
            } else {
                // The position is reflected around the current cell. For example, with current
                // cell 3 and a probed position of 5, the result is 1.
                int otherPos = _currentCell + (_currentCell - pos);
                otherPos = Math.min(_adapter.getCount() - 1, Math.max(0, otherPos));

                result = _displayedViews.get(otherPos);
            }
        } else {
            result = pos == -1 ? null : _displayedViews.get(pos);
        }
        return result;
    }

    /**
     * Returns whether a View is capable of horizontal scrolling.<br>
     * This checks recursively on every child and compute a global viewport value to see if there's a child at (x, y),
     * and if so, determine if it can scroll.
     *
     * @param v the View to be tested.
     * @param dx change in pixels in horizontal scroll of the current View.
     * @param x  X-coordinate of the source of the move event.
     * @param y  Y-coordinate of the source of the move event.
     * @return true if the View or one of its children under (x, y) can be scrolled horizontally.
     * @see View#canScrollHorizontally(int)
     */
    protected boolean canChildsScrollHorizontally(View v, int dx, int x, int y) {
        if (v instanceof ViewGroup) {
            final ViewGroup viewGroup = (ViewGroup) v;
            int scrollX = v.getScrollX();
            int scrollY = v.getScrollY();

            final int count = viewGroup.getChildCount();
            // Index of the last child
            for (int i = count - 1; i >= 0; i--) {
                final View child = viewGroup.getChildAt(i);

                // Coordinates are moved into each child's space, scroll included. Children are
                // tested last to first, so the topmost drawn child wins.
                if (x + scrollX >= child.getLeft() && x + scrollX < child.getRight()
                        && y + scrollY >= child.getTop() && y + scrollY < child.getBottom()
                        && canChildsScrollHorizontally(child, dx, x + scrollX - child.getLeft(), y + scrollY - child.getTop())) {
                    return true;
                }
            }
        }

        return ViewCompat.canScrollHorizontally(v, dx);
    }

    /**
     * Returns whether a View is capable of vertical scrolling.<br>
     * This checks recursively on every child and compute a global viewport value to see if there's a child at (x, y),
     * and if so, determine if it can scroll.
     *
     * @param v the View to be tested.
     * @param dy change in pixels in vertical scroll of the current View.
     * @param x  X-coordinate of the source of the move event.
     * @param y  Y-coordinate of the source of the move event.
     * @return true if the View or one of its children under (x, y) can be scrolled vertically.
     * @see View#canScrollVertically(int)
     */
    protected boolean canChildsScrollVertically(View v, int dy, int x, int y) {
        if (v instanceof ViewGroup) {
            final ViewGroup viewGroup = (ViewGroup) v;
            int scrollX = v.getScrollX();
            int scrollY = v.getScrollY();

            final int count = viewGroup.getChildCount();
            // Index of the last child
            for (int i = count - 1; i >= 0; i--) {
                final View child = viewGroup.getChildAt(i);

                if (x + scrollX >= child.getLeft() && x + scrollX < child.getRight()
                        && y + scrollY >= child.getTop() && y + scrollY < child.getBottom()
                        && canChildsScrollVertically(child, dy, x + scrollX - child.getLeft(), y + scrollY - child.getTop())) {
                    return true;
                }
            }
        }

        return ViewCompat.canScrollVertically(v, dy);
    }

    /**
     * Translates to specified cellPosition synchronously.
     *
     * @param position Position to which to scroll to.
     */
    public void scrollToPosition(int position) {
        _scroller.abortAnimation();

        if (_orientation == Orientation.HORIZONTAL) {
            scrollTo(getScrollOffsetFromPosition(position), _cachedScrollMinY);
        } else if (_orientation == Orientation.VERTICAL) {
            scrollTo(_cachedScrollMinX, getScrollOffsetFromPosition(position));
        }
    }

    /**
     * Computes the correct cell size given the ratio of a cell and the axis's measured size (<i>and not the cell's
     * measured size itself</i>).<br>
     * Also, computes the correct side-locked/side-cached called count, so this needs to be precomputed before
     * onLayout.
     *
     * @see DirectionalPager#getOrientationAxisMeasuredSize()
     * @see DirectionalPager#getMeasuredCellSize()
     */
    @SuppressWarnings("NumericCastThatLosesPrecision")
    protected void computeCellSizeAndScrollBounds() {
        _measuredCellSize = (int) (getOrientationAxisMeasuredSizeWithoutPadding() * _cellsRatio);
        // This is 2 for a ratio of 1, 3 for a ratio of 1/2... and at most 5.
        _sideCellCount = (int) (Math.min(4.0F, 1.0F / _cellsRatio) + 1.0F);
        // A cell size and side count can be computed before an adapter is set. Bounds need the
        // cell count, so they wait until an adapter exists.
        if (_adapter == null) {
            return;//called too early
        }
        // Not measured yet.
        if (_measuredCellSize == 0) {
            return;
        }

        // This is used to limit the scrollable size to the block of cells that actually exists.
        int cellCount = _adapter.getCount();

        int scrollStart = getScrollOffsetFromPosition(0);
        int scrollEnd = getScrollOffsetFromPosition(cellCount - 1);

        int cellScrollableRangeDelta = Math.abs(scrollEnd - scrollStart);

        int centerMarginToRemove = 0;
        if (!_enableCentering) {
            centerMarginToRemove = getOrientationAxisMeasuredSizeWithoutPadding() - _measuredCellSize;
        }

        // Whether the computed single cell size added to its scroll range is bigger than scrollable-bounds.
        boolean isBigger = _measuredCellSize + cellScrollableRangeDelta > getOrientationAxisMeasuredSizeWithoutPadding() && !_enableCentering;
        // Whether the computed single cell size added to its scroll range is smaller than scrollable-bounds.
        boolean isSmaller = _measuredCellSize + cellScrollableRangeDelta < getOrientationAxisMeasuredSizeWithoutPadding() && !_enableCentering;
        // Without centering, the last cell's scroll is pulled back by the unused axis size, so the
        // list ends flush with the far edge instead of leaving blank space.
        int lastExtraToRemoveIfBigger = isBigger ? centerMarginToRemove : 0;
        // When all cells fit inside the pager, the maximum collapses onto the start, so there is
        // nothing to scroll.
        int lastExtraToRemoveIfSmaller = isSmaller ? scrollEnd : 0;

        // Bounds are ordered since in RTL the first cell has the biggest scroll offset.
        final int localCellMinX = scrollStart;
        final int localCellMaxX = scrollEnd - lastExtraToRemoveIfBigger - lastExtraToRemoveIfSmaller;

        // The bounds are re-sorted because in RTL the first cell has the larger offset.
        int newMinX = Math.min(localCellMinX, localCellMaxX);
        int newMaxX = Math.max(localCellMinX, localCellMaxX);

        if (_orientation == Orientation.HORIZONTAL) {
            _cachedScrollMinX = newMinX;
            _cachedScrollMaxX = newMaxX;

            _cachedScrollMinY = 0;
            _cachedScrollMaxY = 0;
        } else if (_orientation == Orientation.VERTICAL) {
            _cachedScrollMinX = 0;
            _cachedScrollMaxX = 0;

            _cachedScrollMinY = newMinX;
            _cachedScrollMaxY = newMaxX;
        }
    }

    /**
     * Gets the scroll value of the current view.<br>
     * <br>
     * This takes into account RTL languages scroll correctly.
     *
     * @return An int scroll value based on the orientation.
     */
    protected int getScroll() {
        // In RTL the view width is added to the horizontal scroll, so the value lines up with the
        // offsets that getScrollOffsetFromPosition produces.
        int rtlDelta = _layoutDirection == LayoutDirectionCompat.Directions.RTL ? getWidth() : 0;
        return _orientation == Orientation.HORIZONTAL ? getScrollX() + rtlDelta : getScrollY();
    }

    /**
     * Gets the computed minimum scroll value of the current view.<br>
     * This method will always return the PAGER minimum scroll in any case, even for RTL.
     *
     * @return An int scroll value based on the orientation.
     */
    public int getMeasuredMinimumScroll() {
        return _orientation == Orientation.HORIZONTAL ? _cachedScrollMinX : _cachedScrollMinY;
    }

    /**
     * Gets the current size of the DirectionalPager which has been measured for the scrolling axis.
     *
     * @return The measured axis size of the Pager for the current scrolling orientation.
     */
    protected int getOrientationAxisMeasuredSize() {
        return _orientation == Orientation.HORIZONTAL ? getMeasuredWidth() : getMeasuredHeight();
    }

    /**
     * Gets the current size of the DirectionalPager which has been measured for the non-scrolling axis.
     *
     * @return The measured non-scrolling axis size of the Pager.
     */
    protected int getOtherAxisMeasuredSize() {
        return _orientation == Orientation.VERTICAL ? getMeasuredWidth() : getMeasuredHeight();
    }

    /**
     * Gets the size of the DirectionalPager and children axis, taking into account padding.<br>
     * For additional size infos see {@link DirectionalPager#getOrientationAxisMeasuredSize()}.
     *
     * @return The measured axis size of the Pager, minus padding, for the current scrolling orientation.
     */
    protected int getOrientationAxisMeasuredSizeWithoutPadding() {
        return _orientation == Orientation.HORIZONTAL ? getMeasuredWidth() - getPaddingLeft() - getPaddingRight() : getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
    }

    /**
     * Gets the size of the DirectionalPager and children other axis, taking possible padding into account.<br>
     * For additional size infos see {@link DirectionalPager#getOtherAxisMeasuredSize()}.
     *
     * @return The measured non-scrolling axis size of the Pager, minus padding.
     */
    protected int getOtherAxisMeasuredSizeWithoutPadding() {
        return _orientation == Orientation.VERTICAL ? getMeasuredWidth() - getPaddingLeft() - getPaddingRight() : getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
    }

    /**
     * Gets the padding computed for the axis depending on <code>_orientation</code> and adjusted for RTL langs.
     *
     * @return An integer, the start padding on the orientation axis.
     */
    protected int getOrientationAxisPaddingStart() {
        return isLayoutRtlCompat() ? _orientation == Orientation.HORIZONTAL ? getPaddingRight() : getPaddingBottom() : _orientation == Orientation.HORIZONTAL ? getPaddingLeft() : getPaddingTop();
    }

    /**
     * Gets the padding computed for the axis depending on <code>_orientation</code> and adjusted for RTL langs.
     *
     * @return An integer, the end padding on the orientation axis.
     */
    protected int getOrientationAxisPaddingEnd() {
        return isLayoutRtlCompat() ? _orientation == Orientation.HORIZONTAL ? getPaddingLeft() : getPaddingTop() : _orientation == Orientation.HORIZONTAL ? getPaddingRight() : getPaddingBottom();
    }

    /**
     * Gets the padding computed for the other axis depending on <code>_orientation</code>.<br>
     * This does not need to take into account RTL langs.
     *
     * @return An integer, either top or left padding depending on anti-orientation.
     */
    protected int getOtherAxisPaddingStart() {
        return _orientation == Orientation.VERTICAL ? getPaddingLeft() : getPaddingTop();
    }

    /**
     * Gets the padding computed for the other axis depending on <code>_orientation</code>.<br>
     * This does not need to take into account RTL langs.
     *
     * @return An integer, either bottom or right padding depending on anti-orientation.
     */
    protected int getOtherAxisPaddingEnd() {
        return _orientation == Orientation.VERTICAL ? getPaddingRight() : getPaddingBottom();
    }

    public int getPositionFromScrollOffset(int scroll) {
        int pos = -1;
        // A cell size plus spacing of zero, before measuring or with a zero ratio, would divide by
        // zero. In that case -1 is returned instead.
        if (_measuredCellSize + _cellSpacing != 0) {
            // Integer division rounds toward zero, so any negative scroll bigger than one stride
            // still maps to 0 and is then clamped. In LTR the result always lies in [0, count -
            // 1]. In RTL it is not clamped and can fall outside the adapter range.
            int ret = scroll / (_measuredCellSize + _cellSpacing);

            // if we are in rtl layout we compute position in reverse order
            if (!isLayoutRtlCompat()) {
                pos = Math.min(_adapter.getCount() - 1, Math.max(0, ret));
            } else {
                // With RTL scroll offsets measured from the mirrored end, the position counts down
                // from the adapter count.
                pos = _adapter.getCount() - ret;
            }
        } else {
            Log.e(
                    "DirectionalPager",
                    "getPositionFromScrollOffset called without being measured, or ratio at zero, something is wrong."
            );
        }
        return pos;
    }

    /**
     * Gets the position of the cell located within the visible part of the view.<br>
     * This is used for extracting the correct view and position in the current pager to be hold recyclable by the
     * {@link DirectionalPager.RecycleBin}.
     *
     * @return Position of the cell which is the "central" part of the current scrolled position.
     */
    protected int getPositionFromCurrentScrollOffset() {
        int scrollMargin = _enableCentering ? (getOrientationAxisMeasuredSizeWithoutPadding() / 2) : 0;
        // The probe point is moved to the pager's middle when centering is on. The cell found is
        // the one under the center rather than the one at the start edge. In RTL the probe point
        // moves the other way.
        int scroll = getPositionFromScrollOffset(getScroll() + (isLayoutRtlCompat() ? -scrollMargin : scrollMargin));
        // Only the RTL result can fall out of range. It is reported as -1 so that onScrollChanged
        // ignores it.
        if (isLayoutRtlCompat() && (scroll < 0 || scroll >= _adapter.getCount())) {
            scroll = -1;
        }
        return scroll;
    }

    /**
     * Gets the scroll offset corresponding to the given position in the current DirectionalPager's adapter.
     *
     * @param position The position source in the adapter on which we want to compute the corresponding scroll offset.
     * @return The computed offset scroll for the current position.
     */
    public int getScrollOffsetFromPosition(int position) {
        // Cells sit end to end with a stride of cell size plus spacing, shifted by the start
        // padding. For example, with a cell size of 300, spacing of 20 and padding of 10, position
        // 2 starts at 650. With centering on, half of the leftover axis size is taken off so the
        // cell ends up in the middle.
        int scroll = (_measuredCellSize + _cellSpacing) * position + getOrientationAxisPaddingStart();
        int margin = _enableCentering ? (getOrientationAxisMeasuredSize() - _measuredCellSize) / 2 : 0;
        // In RTL the offset is mirrored against the total stride of all cells, so position 0 gets
        // the largest scroll value.
        return isLayoutRtlCompat() ? ((_measuredCellSize + _cellSpacing) * getAdapter().getCount()) - scroll - margin : scroll - margin;
    }

    protected View getViewFromAdapter(int position) {
        // A recycle bin must be set before cells are made, because poll is called on it directly.
        View cell = _adapter.getView(position, _recycleBin.poll(), this);
        layoutCell(cell, position);
        return cell;
    }

    /**
     * Translates the position of the current displayView to match its position on the DirectionalPager.<br>
     * @param cell the cell view to measure and lay out.
     * @param position the adapter position of the cell.
     */
    protected void layoutCell(View cell, int position) {
        final int cellOtherAxisSize = getOtherAxisMeasuredSizeWithoutPadding();

        int childOffset = (_measuredCellSize + _cellSpacing) * position + getOrientationAxisPaddingStart();
        // This mirror must match the one in getScrollOffsetFromPosition, or cells are laid out
        // away from where scrolling puts them.
        int childNormalisedOffset = isLayoutRtlCompat() ? ((_measuredCellSize + _cellSpacing) * getAdapter().getCount()) - childOffset : childOffset;

        if (_orientation == Orientation.HORIZONTAL) {
            cell.measure(MeasureSpec.makeMeasureSpec(_measuredCellSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(cellOtherAxisSize, MeasureSpec.EXACTLY));

            cell.layout(
                    childNormalisedOffset,
                    _cachedScrollMinY + getOtherAxisPaddingStart(),
                    childNormalisedOffset + _measuredCellSize,
                    _cachedScrollMinY + getMeasuredHeight() - getOtherAxisPaddingEnd()
            );
        } else if (_orientation == Orientation.VERTICAL) {
            cell.measure(MeasureSpec.makeMeasureSpec(cellOtherAxisSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(_measuredCellSize, MeasureSpec.EXACTLY));

            cell.layout(
                    _cachedScrollMinX + getOtherAxisPaddingStart(),
                    childNormalisedOffset,
                    _cachedScrollMinX + getMeasuredWidth() - getOtherAxisPaddingEnd(),
                    childNormalisedOffset + _measuredCellSize
            );
        }
    }

    /**
     * Safely returns the view at the specified <code>position</code> into the {@link DirectionalPager#_recycleBin}.<br>
     * If there isn't any view at the specified position, it will do nothing, so this can be safely called at any
     * time.
     *
     * @param position Position of the view to recycle within this DirectionalPager and within the adapter.
     */
    protected void recycleCell(int position) {
        View cell = _displayedViews.get(position);
        if (cell != null) {
            // The visible bounds are shrunk only when an edge cell is removed. Removing a middle
            // cell leaves them as they are.
            if (position == _firstCell) {
                _firstCell++;
            }

            if (position == _lastCell) {
                _lastCell--;
            }

            // The cell is marked temporarily detached so it can be reused through the bin. addCell
            // calls onFinishTemporaryDetach to balance this.
            cell.onStartTemporaryDetach();

            removeViewInLayout(cell);
            _recycleBin.offer(cell);//assume constant recycling bins for every cells of this adapter view.
            _displayedViews.remove(position);
        }
    }

    protected void addCell(int cellPos) {
        // Cells already displayed are skipped, which makes addDisplayedCells safe to call again.
        if (_displayedViews.indexOfKey(cellPos) < 0) {//if you don't already have this in _displayedViews.
            /*
             * One possible consequence of this assignment is that when calling recycleCell() or addCell() with an
             * adapter item that's not at the end of the current shown cells, the other side is shifted as well and
             * wrong items will be removed...
             */
            // from and to viewport items delimiters
            _firstCell = Math.min(cellPos, _firstCell);
            _lastCell = Math.max(cellPos, _lastCell);

            View cell = getViewFromAdapter(cellPos);

            cell.onFinishTemporaryDetach();

            // Utilities if the cell doesn't have LayoutParams set through the selected theme.
            LayoutParams params = cell.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                );
            }

            // addViewInLayout is used at index 0, so no new layout request is triggered from
            // inside layout or scroll callbacks.
            addViewInLayout(cell, 0, params);
            _displayedViews.put(cellPos, cell);
        }
    }

    /**
     * Removes all displayed views and recycles them.
     */
    protected void recycleDisplayedCells() {
        // Iterate backwards since recycling removes the entry from _displayedViews.
        for (int i = _displayedViews.size() - 1; i >= 0; --i) {
            recycleCell(_displayedViews.keyAt(i));
        }
    }

    protected void addDisplayedCells() {
        int startPosition = Math.max(0, _currentCell - _sideCellCount);
        // This is an exclusive upper bound, capped at the adapter count. For example, with current
        // cell 1 and side count 2, the cells are 0 to 3.
        int count = Math.min(_adapter.getCount(), _currentCell + _sideCellCount + 1);
        for (int cellPos = startPosition; cellPos < count; ++cellPos) {
            addCell(cellPos);
        }
    }

    /**
     * Used to call back the corresponding listener for cell center change.<br>
     * This will only ge called if snapping is enabled.
     */
    protected void dispatchCellCentered() {
        // Cell callbacks fire only with snapping on.
        if (_listener != null && _enableSnap) {
            _listener.onCellCentered(_currentCell, _displayedViews.get(_currentCell), this);
        }
    }

    /**
     * Used to call back the corresponding listener for cell selection change.<br>
     * <br>
     * This will call the listener directly after the snap has finished with the final
     * cell position.
     */
    protected void dispatchCellSelected() {
        if (_listener != null && _enableSnap) {
            _listener.onCellSelected(_currentCell, _displayedViews.get(_currentCell), this);
        }
    }

    /**
     * Requests a layout only if none is already requested and, when the platform can tell, we're not already in a
     * layout pass.
     */
    protected void requestLayoutIfNeeded() {
        // isInLayout exists only from API 18, so older versions check only for a pending request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (!isLayoutRequested()) {
                requestLayout();
            }
        } else {
            if (!(isLayoutRequested() || isInLayout())) {
                requestLayout();
            }
        }
    }

    @Override
    protected void dispatchDraw(@NonNull Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    /**
     * Observer reacting to data set changes of the adapter.
     *
     * @see DirectionalPager#recycleDisplayedCells()
     */
    protected final DataSetObserver _observer = new DataSetObserver() {

        @Override
        public void onChanged() {
            _scroller.abortAnimation();
            recycleDisplayedCells();
            removeAllViewsInLayout();//delete old views
            _displayedViews.clear();//clear cache
            // After a data change the same position is restored, using the new cell count for the
            // offsets.
            computeCellSizeAndScrollBounds();
            scrollToPosition(_currentCell);
            addDisplayedCells();
        }

        @Override
        public void onInvalidated() {
            recycleDisplayedCells();
            removeAllViewsInLayout();//delete old views
            _displayedViews.clear();//clear cache
        }
    };
}

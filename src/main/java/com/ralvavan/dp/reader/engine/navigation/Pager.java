package com.ralvavan.dp.reader.engine.navigation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.widget.pager.PagerLayout;
import com.ralvavan.dp.reader.widget.pager.adapter.PagerAdapter;
import com.ralvavan.dp.reader.widget.pager.eventwell.EffectDecorator;
import com.ralvavan.dp.reader.widget.pager.eventwell.EllasticEffectDecorator;
import com.ralvavan.dp.reader.widget.pager.eventwell.PagerLayoutEventWell;
import com.ralvavan.dp.reader.widget.pager.eventwell.PagerLayoutEventWellFactory;
import com.ralvavan.utils.Debug;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.drawable.ScrollBarDrawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages sit side by side as children of this layout, and the child at position i is always the
 * cell for page i. Only the current page and its two neighbours hold real content; every other
 * slot holds an empty placeholder view.
 */
@SuppressLint("ViewConstructor")
public class Pager extends PagerLayout implements PagerLayout.OnScrollListener, ILayoutPager.LayoutPagerLoadListener {

	private static String LOG_TAG = "Pager";

	protected PagerLayoutEventWell _pagerLayoutEventWell;

	/** scrollbar for the service **/
	private ScrollBarDrawable _scrollBarDrawable;

	private Drawable.Callback _scrollbarCallback;

	protected Handler _handler = SafeHandler.getInstance().createHandler();

	/**
	 * permission to start all the components
	 */
	private boolean _startAble = true;

	private int nextScreenIndex = -1;

	private boolean forceClearEventWell = false;

	/**
	 * flag to call or no the load of the layout pager
	 */
	private boolean _enableLoadCalled = true;

	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	/**
	 * The list of visibles {@link ILayoutPager}
	 */
	protected List<View> _visibleViews = new ArrayList<View>();
	/**
	 * The list of {@link ILayoutPager} (from {@link #_visibleViews}) to
	 * reuse\nbyLayout arreange
	 */
	protected List<View> _reusableViews = new ArrayList<View>();
	/**
	 * The list of {@link ILayoutPager} will be appear then disapear \nbyLayout
	 * arrange
	 */
	protected List<View> _deletedViewsRecycle = new ArrayList<View>();

	protected List<OnPagerChangeListener> _pageChangelisteners = new ArrayList<OnPagerChangeListener>();

	protected List<OnPagerScrollListener> _scrollListeners = new ArrayList<OnPagerScrollListener>();

	/**
	 * use to know which index was lastly entershed
	 */
	protected int _lastIndex = -1;

	/**
	 * the last snap direction (next\previous\top\bottom)
	 */
	protected SnapDirectionType _lastSnapDirection = SnapDirectionType.NONE;

	private PagerType _pagerType = PagerType.Default;

	protected boolean _forceSnapEndDirection;

	/**
	 * Screen switch enable\disable
	 */
	protected boolean _screenSwitchEnable = true;

	/**
	 * true scrollbar in pager are shown , false are not
	 */
	protected boolean _showScrollBars = true;

	protected double _scale = 1;

	public Pager(Context context, AVEDocument.NavigationModeType eventwell) {
		super(context);
		buildUI(eventwell);
	}

	/**
	 * Create the ui
	 */
	public void buildUI(AVEDocument.NavigationModeType eventType) {
		setFadingEdgeLength(0);
		setOnScrollListener(this);

		_pagerLayoutEventWell = PagerLayoutEventWellFactory.getPagerlayoutEventWell(this, eventType);

		_scrollbarCallback = new Drawable.Callback() {
			@Override
			public void unscheduleDrawable(Drawable who, Runnable what) {
			}

			@Override
			public void scheduleDrawable(Drawable who, Runnable what, long when) {
			}

			@Override
			public void invalidateDrawable(Drawable who) {
				invalidate();

			}
		};

		_scrollBarDrawable = new ScrollBarDrawable(getContext(), false);
		_scrollBarDrawable.shownAtStart(true);
		_scrollBarDrawable.setCallback(_scrollbarCallback);

	}

	/**
	 * Set the way of switch page
	 * 
	 * @param eventtype
	 *            the navigation mode used to switch page
	 */
	public void setSwitchPageEventType(AVEDocument.NavigationModeType eventtype) {
		// The old event-well layout is detached and the new one re-added at child position 0.
		// EventWellLayout is told to swap receivers before the new layout is attached.
		removeView(_pagerLayoutEventWell.getNewLayout());

		PagerLayoutEventWell oldEventWell = _pagerLayoutEventWell;

		_pagerLayoutEventWell = PagerLayoutEventWellFactory.getPagerlayoutEventWell(this, eventtype);

		EventWellLayout.getInstance(getContext()).replaceViewToReceiveEvents(oldEventWell, _pagerLayoutEventWell);

		addView(_pagerLayoutEventWell.getNewLayout(), 0, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	/**
	 * add an effect to the Pager (only ellastic effect is possible for the
	 * moment)
	 * 
	 */
	public void addEffect(EffectDecorator.EffectType effectType) {
		// Each call wraps the current event well in another decorator. removeEffect unwraps only
		// the outermost one.
		if (effectType == EffectDecorator.EffectType.ELLASTIC)
			_pagerLayoutEventWell = new EllasticEffectDecorator(_pagerLayoutEventWell);

		if (effectType == EffectDecorator.EffectType.ELLASTICONCE)
			_pagerLayoutEventWell = new EllasticEffectDecorator(_pagerLayoutEventWell, true);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// on size change
		initScrollBars();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	public void setPagerType(PagerType pagerType) {
		_pagerType = pagerType;
	}

	public PagerType getPagerType() {
		return _pagerType;
	}

	public PagerLayoutEventWell getPagerLayoutEventWell() {
		return _pagerLayoutEventWell;
	}

	@Override
	public void setOrientation(int orientation) {
		super.setOrientation(orientation);

		_scrollBarDrawable.setVertical(orientation == VERTICAL);
		_scrollBarDrawable.shownAtStart(true);
	}

	/**
	 * Show or not the scrollbars
	 * 
	 * @param show
	 *            - True : scrollbars are shown, False : scrollbars are not
	 *            shown
	 */
	public void showScrollBars(boolean show) {
		_showScrollBars = show;
	}

	public boolean scrollBarsShown() {
		return _showScrollBars;
	}

	/**
	 * Init child count to rect scrollbar
	 */
	private void initScrollBars() {
		// Nothing can be computed before the first layout gives a width, or before an adapter
		// provides the page count. onSizeChanged calls this again once the size is known.
		if (getWidth() == 0 || _adapter == null)
			return;

		// With a single page there is nothing to scroll, so the bars are turned off for good.
		// Calling showScrollBars(true) later does not redo this sizing step.
		if (getPageCount() <= 1)
			_showScrollBars = false;

		if (_showScrollBars) {
			_scrollBarDrawable.setMaxRight(getWidth());
			_scrollBarDrawable.setMaxBottom(getHeight());

			// Computing the width of the scroll

			float size;
			if (_orientation == VERTICAL)
				size = 1.0f * getHeight() / getPageCount();
			else
				size = 1.0f * getWidth() / getPageCount();

			// The bar length is the track divided by the page count, rounded to the nearest pixel.
			// For example, a width of 1000 with 3 pages gives 333.33, which becomes 333.
			_scrollBarDrawable.setSize((int) (0.5f + size));
			_scrollBarDrawable.setCurrentValue(0, true);
		}
	}

	/**
	 * Update the scroll bar associated with the current class
	 */
	public void updateScrollBar() {
		updateScrollBar(_lastIndex);
	}

	/**
	 * update the associated scroll bar to the specified position
	 * 
	 * @param position
	 */
	public void updateScrollBar(int position) {
		if (_showScrollBars) {
			if (!_scrollBarDrawable.isSizeReady()) {

				initScrollBars();
			}

			// This reduces to position / (pageCount - 1), the fraction of the way through the
			// pages. For example, with 5 pages and position 2 the value is 0.5. Both the first and
			// the last page map exactly to the ends of the bar.
			_scrollBarDrawable.setCurrentValue(
					_scrollBarDrawable.getRequestedSize() * position
							* (1.0f / ((getPageCount() - 1) * _scrollBarDrawable.getRequestedSize())), true);
		}
	}

	@Override
	public void onScroll(int initialX, int initialY, int h, int v, int oldh, int oldv) {

		float percent;

		int pageSize = -1;

		if (_orientation == VERTICAL) {
			pageSize = getMeasuredHeight() + getMarginViews();

			// computing percentage
			percent = v * 1.0f / ((getChildCount() - 1) * pageSize);
		} else {
			pageSize = getMeasuredWidth() + getMarginViews();

			// This is the horizontal version of the same ratio, using the width plus the margin as
			// the stride.
			percent = h * 1.0f / ((getChildCount() - 1) * pageSize);
		}

		// Contruction scroll bar / update visible view
		if (_showScrollBars) {
			_scrollBarDrawable.setCurrentValue(percent, true);
		}

		// notify the listeners
		synchronized (_pageChangelisteners) {
			for (int i = 0, size = _scrollListeners.size(); i < size; i++) {
				OnPagerScrollListener listener = _scrollListeners.get(i);
				listener.onPagerScroll(this, initialX, initialY, h, v, oldh, oldv, pageSize);
			}
		}

		ILayoutPager layoutPager = getCurrentLayoutPager();
		if (layoutPager != null) {
			layoutPager.onPagerScroll(this, initialX, initialY, h, v, oldh, oldv, pageSize);
		}

		layoutPager = getPreviousLayoutPager();
		if (layoutPager != null) {
			layoutPager.onPagerScroll(this, initialX, initialY, h, v, oldh, oldv, pageSize);
		}

		layoutPager = getNextLayoutPager();
		if (layoutPager != null) {
			layoutPager.onPagerScroll(this, initialX, initialY, h, v, oldh, oldv, pageSize);
		}
	}

	public void setForceSnapEndDirection(boolean forceSnapLeftDirection) {
		_forceSnapEndDirection = forceSnapLeftDirection;
	}

	/**
	 * get the page count associated with the pager
	 * 
	 * @return
	 */
	public int getPageCount() {
		return _adapter.getCount();
	}

	/**
	 * Get the last current current page index
	 * 
	 * @return
	 */
	public int getCurrentPage() {
		return _lastIndex;
	}

	public AVEDocument.NavigationModeType getSwitchPageEventType() {
		return _pagerLayoutEventWell.getSwitchPageEventType();
	}

	public void setActionOnDoubleClick(Runnable r) {
		_pagerLayoutEventWell.setActionOnDoubleClick(r);
	}

	public void setActionOnClick(Runnable r) {
		_pagerLayoutEventWell.setActionOnClick(r);
	}

	@Override
	public void setAdapter(PagerAdapter adapter, boolean autoLoad) {
		super.setAdapter(adapter, autoLoad);

		// -1 means no page is current yet, so the first onScreenSwitched always differs and fully
		// prepares page 0.
		_lastIndex = -1;

		_visibleViews.clear();
		_reusableViews.clear();

		removeAllViews();

		int numberOfCells = adapter.getCount();

		// Fill every cell with an empty placeholder view
		for (int i = 0; i < numberOfCells; i++) {

			View cell = new View(getContext());
			addView(cell, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		}

		if (autoLoad) {
			// The initial switch to page 0 is posted so that it runs after this call returns and
			// the placeholders are attached. It uses a null event because no touch caused it.
			_handler.post(new Runnable() {
				@Override
				public void run() {
					Pager.this.onScreenBeginSwitching(null, 0);
					onScreenSwitched(null, 0);
				}
			});
		}
	}

	/**
	 * Refresh this component (only all cells for the article)
	 */
	public void refresh() {
		onScreenBeginSwitching(null, _lastIndex);
		onScreenSwitched(null, _lastIndex);
	}

	/**
	 * Rebuild the cells around the current index
	 */
	public void refreshCells() {
		// The current page and its neighbours are unloaded while _lastIndex still points at them.
		// After that the window is rebuilt for the same index and the cells are preloaded, loaded
		// and started again.
		unload(-1);
		unloadView(getLayoutPager(_lastIndex), SnapDirectionType.LEFT);
		unload(1);

		destroyAllCells();

		prepareReuseCell(_lastIndex);

		preload(-1);
		preloadView(getLayoutPager(_lastIndex), SnapDirectionType.LEFT);
		preload(1);

		load();

		start();

		performIsAtArticle(null, _lastIndex);
	}

	/**
	 * @return the scroll listeners
	 */
	public List<OnPagerScrollListener> getScrollListener() {
		return _scrollListeners;
	}

	/**
	 * @param scrollListener
	 *            the scroll listener to add
	 */
	public void addScrollListener(OnPagerScrollListener scrollListener) {
		synchronized (_scrollListeners) {
			if (!_scrollListeners.contains(scrollListener))
				_scrollListeners.add(scrollListener);
		}
	}

	/**
	 * Remove the associated scroll listener
	 * 
	 * @param scrollListener
	 */
	public void removeScrollListener(OnPagerScrollListener scrollListener) {
		synchronized (_scrollListeners) {
			if (_scrollListeners.contains(scrollListener))
				_scrollListeners.remove(scrollListener);
		}
	}

	/**
	 * Clear all the attached scroll listeners
	 */
	public void clearScrollListeners() {
		synchronized (_scrollListeners) {
			_scrollListeners.clear();
		}
	}

	/**
	 * add one page change listener
	 */
	public void addOnPagerChangeListener(OnPagerChangeListener listener) {
		synchronized (_pageChangelisteners) {
			if (!_pageChangelisteners.contains(listener))
				_pageChangelisteners.add(listener);
		}
	}

	/**
	 * remove one page change listener
	 */
	public void removeOnPagerChangeListener(OnPagerChangeListener listener) {
		synchronized (_pageChangelisteners) {
			_pageChangelisteners.remove(listener);
		}
	}

	/**
	 * Snap to article with possible of specifiy the animation time ( if
	 * animation time <= 0 no animation are applied)
	 * 
	 * @param articleIndex
	 */
	public void goToArticle(int articleIndex, long animationTime) {
		if (animationTime > 0)
			snapToScreen(articleIndex, animationTime);
		else
			setCurrentScreen(articleIndex);
	}

	/**
	 * Go to the article with(out) an animation transition
	 * 
	 * @param articleIndex
	 * @param withAnimaton
	 */
	public void goToArticle(int articleIndex, boolean withAnimaton) {
		if (withAnimaton)
			snapToScreen(articleIndex);
		else
			gotToScreen(articleIndex);
	}

	/**
	 * Go to the page with(out) an animation transition
	 * 
	 * @param pageIndex
	 * @param withAnimaton
	 */
	public void goToPageInCurrentArticle(int pageIndex, boolean withAnimaton) {

		ILayoutPager lPager = getLayoutPager(getCurrentScreen());

		if (lPager != null) {
			Pager pagerLayout = lPager.getPager();

			if (pagerLayout != null) {

				if (withAnimaton)
					pagerLayout.snapToScreen(pageIndex);
				else
					pagerLayout.setCurrentScreen(pageIndex);
			}
		}
	}

	/**
	 * got to the next page ( if the article contain its own organization)
	 * 
	 * @param withAnimation
	 */
	public void nextPage(boolean withAnimation) {
		ILayoutPager layout = getLayoutPager(_currentScreen);

		// This assumes a cell exists at _currentScreen. When the cell has no nested pager and
		// reports no further internal page, the outer pager moves one screen instead.
		Pager pagerLayout = layout.getPager();

		if (pagerLayout != null)
			pagerLayout.nextPage(withAnimation);
		else {
			// if go to next return false go to the next screen
			if (!layout.next(true)) {
				if (withAnimation)
					snapToScreen(_currentScreen + 1);
				else
					setCurrentScreen(_currentScreen + 1);
			}
		}
	}

	/**
	 * go to the previous page (if the article contain its own organization)
	 * 
	 * @param withAnimation
	 */
	public void previousPage(boolean withAnimation) {
		ILayoutPager layout = getLayoutPager(_currentScreen);

		Pager pagerLayout = layout.getPager();

		if (pagerLayout != null)
			pagerLayout.previousPage(withAnimation);
		else {
			// if go to previous return false go to the previous screen
			if (!layout.previous(true)) {

				if (withAnimation)
					snapToScreen(_currentScreen - 1);
				else
					setCurrentScreen(_currentScreen - 1);
			}
		}
	}

	/**
	 * Got to the screen
	 * 
	 * @param screenIndex
	 */
	protected void gotToScreen(int screenIndex) {

		// _currentScreen is moved without a switch callback. The cells are then torn down and
		// rebuilt around the new index by hand.
		setCurrentScreen(screenIndex, false);

		unload();

		destroyAllCells();

		prepareReuseCell(screenIndex);

		preload();

		load();

		start();

		performIsAtArticle(null, _currentScreen);
	}

	public void goToPageInArticle(int articleIndex, int pageIndex) {

		if (forceClearEventWell) {
		}

		// The outer pager is rebuilt first so that the article cell exists. The nested pager is
		// then positioned before the outer preload, so the article preloads at the requested page.
		setCurrentScreen(articleIndex, false);

		unload();

		destroyAllCells();

		prepareReuseCell(articleIndex);

		ILayoutPager layoutPager = getLayoutPager(articleIndex);

		if (layoutPager != null) {

			if (layoutPager.getPager() != null) {

				Pager pager = getLayoutPager(articleIndex).getPager();
				pager.setCurrentScreen(pageIndex, false);

				pager.unload();

				pager.prepareReuseCell(pageIndex);

				preload();

				load();
			} else {
				preload();

				load();

			}

			start();

			performIsAtArticle(null, _lastIndex);
		}

		EventWellLayout.getInstance(getContext()).activate();
	}

	public void goToPageInArticle(int articleIndex, int pageIndex, SnapDirectionType direction) {

		if (forceClearEventWell) {
		}

		setCurrentScreen(articleIndex, false);

		unload();

		destroyAllCells();

		prepareReuseCell(articleIndex);

		ILayoutPager layoutPager = getLayoutPager(articleIndex);

		if (layoutPager != null) {

			if (layoutPager.getPager() != null) {

				Pager pager = getLayoutPager(articleIndex).getPager();
				pager.setCurrentScreen(pageIndex, false);

				pager.unload();

				pager.prepareReuseCell(pageIndex);

				preload(direction);

				load();
			} else {
				preload(direction);

				load();

			}

			start();

			performIsAtArticle(null, _lastIndex);
		}

		EventWellLayout.getInstance(getContext()).activate();
	}

	/**
	 * Every live cell is destroyed and recycled, and its slot reverts to a placeholder. This
	 * leaves no visible cells until prepareReuseCell runs again.
	 */
	public void destroyAllCells() {
		for (View cell : _visibleViews) {
			((ILayoutPager) cell).destroy();

			// Move cell to inactive collection
			_reusableViews.add(cell);

			// Replace cell by empty view
			replaceCellByEmptyCell(cell);
		}
		_visibleViews.clear();
	}

	public void prepareReuseCellForFirstIndex() {
		setCurrentScreen(0, false);
		prepareReuseCell(0);
	}

	public void prepareReuseCellForLastIndex() {
		// The last index is taken from the child count, which equals the page count while one
		// child per page is kept.
		setCurrentScreen(getChildCount() - 1, false);
		prepareReuseCell(getChildCount() - 1);
	}

	public int getNextScreenIndex() {
		return nextScreenIndex;
	}

	public void setForceClearEventWell(boolean force) {
		forceClearEventWell = force;
	}

	@Override
	public void onScreenBeginSwitching(ITouchEventWell event, int screen) {

		super.onScreenBeginSwitching(event, screen);

		// A pending nextScreenIndex suppresses the transition-start callbacks for this switch. The
		// value is reset to -1 at the end either way.
		if (nextScreenIndex == -1)
			onPageTransitionStart();

		if (_enableLoadCalled) {
			loadView(getLayoutPager(screen));
		}

		nextScreenIndex = -1;
	}

	@Override
	public void onScreenSwitched(ITouchEventWell event, int screen) {
		// Unloading previous components
		if (_lastIndex != screen) {

			if (forceClearEventWell) {
			}

			calculateSnapDirection(screen);

			// Unload current
			unload(0);

			// Prepare components
			prepareReuseCell(screen);

			// Preload current
			preload(0);

			// Preload matching axis direction
			if (_lastSnapDirection.equals(SnapDirectionType.LEFT) || _lastSnapDirection.equals(SnapDirectionType.TOP)) {
				// The neighbour in the travel direction is preloaded first.
				preload(-1);
				preload(1);
			} else {
				preload(1);
				preload(-1);
			}

			// Load current
			if (_enableLoadCalled)
				load();

		}

		// calculate scroll bar percent on new screen
		updateScrollBar(screen);

		if (getLayoutPager(screen) != null && getLayoutPager(screen).getPager() != null) {
			getLayoutPager(screen).getPager().updateScrollBar();
		}

		// The load has finished, so we call start
		start();

		super.onScreenSwitched(event, screen);

		// notify the listeners
		performIsAtArticle(event, _lastIndex);
	}

	protected void performIsAtArticle(ITouchEventWell event, int index) {
		synchronized (_pageChangelisteners) {

			for (OnPagerChangeListener listener : _pageChangelisteners) {
				if (Debug.LOGENABLED) {
					Log.i("Debug", "performIsAtArticle " + index);
				}
				listener.isAtIndex(this, index, event);
			}
		}
	}

	/**
	 * The direction is derived from comparing the old and new index. With _lastIndex at -1 (just
	 * after setAdapter), any target counts as forward. Inverted reading swaps the forward and
	 * backward directions.
	 */
	private void calculateSnapDirection(int index) {
		if (_orientation == HORIZONTAL) {
			if (!_inversedReading) {
				_lastSnapDirection = SnapDirectionType.LEFT;
				if (_lastIndex > index)
					_lastSnapDirection = SnapDirectionType.RIGHT;
			} else {
				_lastSnapDirection = SnapDirectionType.RIGHT;
				if (_lastIndex > index)
					_lastSnapDirection = SnapDirectionType.LEFT;
			}

		} else if (_orientation == VERTICAL) {
			if (!_inversedReading) {
				_lastSnapDirection = SnapDirectionType.TOP;

				if (_lastIndex > index)
					_lastSnapDirection = SnapDirectionType.BOTTOM;
			} else {
				_lastSnapDirection = SnapDirectionType.BOTTOM;
				if (_lastIndex > index)
					_lastSnapDirection = SnapDirectionType.TOP;
			}
		}
	}

	/**
	 * Preparation of reusable cells
	 */
	public void prepareReuseCell(int index) {
		// This keeps a window of at most three live cells: index - 1, index, index + 1, clamped to
		// [0, count - 1]. For example, index 0 with 5 pages keeps cells 0 and 1. Live cells
		// outside the window are destroyed and queued for reuse; missing cells inside it are built
		// by the adapter. Exceptions are printed and swallowed, so a failure can leave the window
		// partly built.
		try {
			calculateSnapDirection(index);

			// Set current index
			_lastIndex = index;

			// Calculate startIndex
			int firstNeededCellIndex = index - 1;

			// Calculate endIndex
			int lastNeededCellIndex = index + 1;

			// Assuring no negative index
			firstNeededCellIndex = Math.max(firstNeededCellIndex, 0);

			// Assuring index doesn't exceed cell count bounds
			lastNeededCellIndex = Math.min(lastNeededCellIndex, _adapter.getCount() - 1);

			// Remove unused components at indices out of already calculated
			// start-end Indices
			_deletedViewsRecycle.clear();

			// Loop all active cells
			for (View cell : _visibleViews) {
				// Get cell page index
				int cellPagerIndex = ((ILayoutPager) cell).getPagerIndex();

				// The window was already clamped, so an index on the list that falls outside it
				// means the page is no longer a neighbour.
				if (cellPagerIndex < firstNeededCellIndex || cellPagerIndex > lastNeededCellIndex)
					// Cell is now out of cell boundaries
					// Add cell to deletion queue
					_deletedViewsRecycle.add(cell);
			}

			// Loop all out of bounds cells
			for (View cellDeleted : _deletedViewsRecycle) {
				((ILayoutPager) cellDeleted).destroy();

				// Move cell to inactive collection
				_reusableViews.add(cellDeleted);
				// The cell is removed from the visible list before its slot is refilled. Otherwise
				// cellIsEmpty would still report that index as occupied.
				_visibleViews.remove(cellDeleted);

				// Replace cell by empty cell
				replaceCellByEmptyCell(cellDeleted);
			}

			// Start processing cells
			for (int i = firstNeededCellIndex; i <= lastNeededCellIndex; i++) {

				// Check if cell is not already created
				if (cellIsEmpty(i)) {

					View reuseView = null;

					// Get reusable view
					if (_reusableViews.size() != 0) {

						// The first recycled cell is handed to the adapter as convertView. When
						// the reuse list is empty the adapter gets null and must create a view.
						reuseView = _reusableViews.get(0);

						// Remove view from reusable views
						_reusableViews.remove(reuseView);

					}

					View view = _adapter.getView(i, reuseView, this);

					if (view != null) {
						((ILayoutPager) view).setLayoutPagerLoadListener(this);

						ILayoutPager viewPager = ((ILayoutPager) view);
						// set page index on the layout pager
						viewPager.setPagerIndex(i);

						// Adding new view
						_visibleViews.add(view);

						// Because child position equals page index, the adapter's view replaces
						// the placeholder at slot i.
						replaceViewAt(i, view);

						// Call initBounds with the size of the pager
						if (viewPager.getLayoutContainer() != null) {
							// The parent bounds and the current scale are pushed only when the
							// cell has a layout container.
							viewPager.getLayoutContainer().setParentBounds(
									new Constants.Rect(0, 0, getWidth(), getHeight()));
							viewPager.setFactorScale(_scale);
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replace the received view at the specified index
	 * 
	 * @param index
	 * @param child
	 */
	public void replaceViewAt(int index, View child) {
		// Check if view already exist at specified index
		if (getChildAt(index) != null)
			// Remove view at specified index
			removeViewAt(index);

		// Add new view at specified index
		addView(child, index);
	}

	/**
	 * Replace received cell by empty cell
	 * 
	 * @param child
	 */
	public void replaceCellByEmptyCell(View child) {
		int index = indexOfChild(child);

		View cell = new View(getContext());
		cell.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		replaceViewAt(index, cell);
	}

	/**
	 * Call onPause() method on the current @ILayoutPager
	 */
	public void onPause() {
		onPauseView(getLayoutPager(_lastIndex));
	}

	/**
	 * Call the onResume() method on the current @ILayoutPager
	 */
	public void onResume() {
		onResumeView(getLayoutPager(_lastIndex));
	}

	/**
	 * Preload all cells around current one
	 */
	public void preload() {
		// Preload current
		preload(0);

		preload(1);
		preload(-1);
	}

	public void preload(SnapDirectionType direction) {
		// Preload current
		preload(0, direction);

		// Preload matching axis direction
		if (direction.equals(SnapDirectionType.LEFT) || direction.equals(SnapDirectionType.TOP)) {
			preload(-1);
			preload(1);
		} else {
			preload(1);
			preload(-1);
		}
	}

	/**
	 * Preload a cell around current one
	 * 
	 * @param shiftIndex
	 */
	public void preload(int shiftIndex) {
		preloadView(getLayoutPager(_lastIndex + shiftIndex), getSnapDirection(true, shiftIndex));
	}

	public void preload(int shiftIndex, SnapDirectionType direction) {
		preloadView(getLayoutPager(_lastIndex + shiftIndex), direction);
	}

	/**
	 * Call load on layout pager corresponding to the current page index
	 */
	public void load() {
		loadView(getLayoutPager(_lastIndex));
	}

	/**
	 * Call start on layout pager corresponding to the current page index
	 */
	public void start() {
		// isStartAble(false) blocks starting the current cell while still allowing loading.
		if (_startAble)
			startView(getLayoutPager(_lastIndex));
	}

	public void onPageTransitionStart() {
		// Current
		onPageTransitionStartView(0);

		onPageTransitionStartView(1);
		onPageTransitionStartView(-1);
	}

	/**
	 * call onPageTransitionStart on layout pager position by shifting
	 * lastIndexPage
	 * 
	 * @param shiftIndex
	 */
	public void onPageTransitionStartView(int shiftIndex) {
		onPageTransitionStartView(getLayoutPager(_lastIndex + shiftIndex));
	}

	/**
	 * call unload on the current layout pager and its neighbours
	 */
	public void unload() {
		unload(-1);
		unload(0);
		unload(1);
	}

	/**
	 * call unload on layout pager position by shifting lastIndexPage
	 * 
	 * @param shiftIndex
	 */
	public void unload(int shiftIndex) {
		unloadView(getLayoutPager(_lastIndex + shiftIndex), getSnapDirection(false, shiftIndex));
	}

	public void destroy(int shiftIndex) {
		destroyView(getLayoutPager(_lastIndex + shiftIndex));
	}

	/**
	 * Get SnapDirectionType from the right of the requested index
	 * 
	 * @param isPreload
	 *            - True : we need the snap direction so we compute the
	 *            direction to try to reach the preloaded article (preload),
	 *            False : we need the snap direction so we compute the direction
	 *            to go away from the article
	 * @param shiftIndex
	 * @return SnapDirectionType regarding your project and given arguments
	 */
	public SnapDirectionType getSnapDirection(boolean isPreload, int shiftIndex) {
		// These defaults are used only if the orientation is neither of the two constants.
		SnapDirectionType valueForNegative = SnapDirectionType.RIGHT;
		SnapDirectionType valueForPositive = SnapDirectionType.RIGHT;
		SnapDirectionType valueForCurrent = SnapDirectionType.RIGHT;

		if (!_inversedReading) {
			if (_orientation == HORIZONTAL) {
				valueForNegative = SnapDirectionType.RIGHT;

				valueForPositive = SnapDirectionType.LEFT;

				// The forced end direction is a one-shot flag. Any call clears it, even a call for
				// a neighbour (shiftIndex of -1 or 1) whose result ignores valueForCurrent. The
				// first call after setForceSnapEndDirection(true) therefore consumes it.
				if (_forceSnapEndDirection) {
					_forceSnapEndDirection = false;
					valueForCurrent = SnapDirectionType.RIGHT;
				} else {

					valueForCurrent = _lastSnapDirection;

					// When unloading, the current page leaves in the opposite direction to the one
					// it arrived from, so the last snap direction is inverted.
					if (!isPreload) {
						// Invert own snap direction
						if (_lastSnapDirection == SnapDirectionType.LEFT)
							valueForCurrent = SnapDirectionType.RIGHT;
						else if (_lastSnapDirection == SnapDirectionType.RIGHT)
							valueForCurrent = SnapDirectionType.LEFT;
					}
				}
			} else {
				valueForNegative = SnapDirectionType.BOTTOM;

				valueForPositive = SnapDirectionType.TOP;

				if (_forceSnapEndDirection) {
					_forceSnapEndDirection = false;
					valueForCurrent = SnapDirectionType.BOTTOM;
				} else {

					valueForCurrent = _lastSnapDirection;

					if (!isPreload) {
						// Invert own snap direction
						if (_lastSnapDirection == SnapDirectionType.TOP)
							valueForCurrent = SnapDirectionType.BOTTOM;
						else if (_lastSnapDirection == SnapDirectionType.BOTTOM)
							valueForCurrent = SnapDirectionType.TOP;
					}
				}
			}
		} else {
			if (_orientation == HORIZONTAL) {
				valueForNegative = SnapDirectionType.LEFT;

				valueForPositive = SnapDirectionType.RIGHT;

				if (_forceSnapEndDirection) {
					_forceSnapEndDirection = false;
					valueForCurrent = SnapDirectionType.RIGHT;
				} else {

					valueForCurrent = _lastSnapDirection;

					if (!isPreload) {
						// Invert own snap direction
						if (_lastSnapDirection == SnapDirectionType.RIGHT)
							valueForCurrent = SnapDirectionType.LEFT;
						else if (_lastSnapDirection == SnapDirectionType.LEFT)
							valueForCurrent = SnapDirectionType.RIGHT;
					}
				}
			} else {
				valueForNegative = SnapDirectionType.TOP;

				valueForPositive = SnapDirectionType.BOTTOM;

				if (_forceSnapEndDirection) {
					_forceSnapEndDirection = false;
					valueForCurrent = SnapDirectionType.BOTTOM;
				} else {

					valueForCurrent = _lastSnapDirection;

					if (!isPreload) {
						// Invert own snap direction
						if (_lastSnapDirection == SnapDirectionType.BOTTOM)
							valueForCurrent = SnapDirectionType.TOP;
						else if (_lastSnapDirection == SnapDirectionType.TOP)
							valueForCurrent = SnapDirectionType.BOTTOM;
					}
				}
			}
		}

		SnapDirectionType directionType = valueForCurrent;

		// Neighbours get a fixed direction set by the axis and the reading order. Only shiftIndex
		// 0 uses the current-page value.
		if (shiftIndex < 0) {
			directionType = valueForNegative;
		} else if (shiftIndex > 0) {
			directionType = valueForPositive;
		}

		return directionType;
	}

	/**
	 * return true if there is no layout pager at the specified index
	 * 
	 * @param cellIndex
	 * @return
	 */
	private boolean cellIsEmpty(int cellIndex) {
		// The loop exits on the first matching page index, so the result is false as soon as any
		// visible cell owns cellIndex.
		boolean isCellEmpty = true;

		for (int i = 0; i < _visibleViews.size() && isCellEmpty; i++) {
			// Get cell page
			ILayoutPager cellPager = (ILayoutPager) _visibleViews.get(i);

			if (cellPager.getPagerIndex() == cellIndex)
				isCellEmpty = false;
			else
				isCellEmpty = true;
		}
		return isCellEmpty;
	}

	/**
	 * return the associated layoutpager at the specified index, return null id
	 * the layoutperger doesn't exist
	 * 
	 * @param index
	 *            the page index
	 * @return the associated layout pager or null if not exist
	 */
	public ILayoutPager getLayoutPager(int index) {
		// This does a linear scan of at most three visible cells. It returns null for an index
		// outside the window, including -1 or count.
		ILayoutPager lp = null;

		for (int i = 0; i < _visibleViews.size() && lp == null; i++) {
			// Get cell page
			ILayoutPager cellPager = (ILayoutPager) _visibleViews.get(i);

			if (cellPager.getPagerIndex() == index)
				lp = cellPager;
		}
		return lp;
	}

	/**
	 * get the currently associated layout pager
	 * 
	 * @return
	 */
	public ILayoutPager getCurrentLayoutPager() {
		return getLayoutPager(_lastIndex);
	}

	/**
	 * Get the previous {@link ILayoutPager}
	 * 
	 * @return previous {@link ILayoutPager} , null if not found
	 */
	public ILayoutPager getPreviousLayoutPager() {
		return getLayoutPager(_lastIndex - 1);
	}

	/**
	 * Get the next {@link ILayoutPager}
	 * 
	 * @return next {@link ILayoutPager} , null if not found
	 */
	public ILayoutPager getNextLayoutPager() {
		return getLayoutPager(_lastIndex + 1);
	}

	// ************************************************
	// Draw
	// ************************************************

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		canvas.save();

		// Do the translation
		int scrollX = getScrollX();
		int scrollY = getScrollY();

		// The canvas is shifted by the scroll offset so the scrollbar is drawn relative to the
		// visible viewport, not to the scrolled content.
		canvas.translate(scrollX, scrollY);

		// Draw scrollbars
		drawScrollBars(canvas);

		canvas.restore();
	}

	protected void drawScrollBars(Canvas c) {
		if (_showScrollBars) {
			_scrollBarDrawable.draw(c);
		}
	}

	// ////////////////////////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////////
	// region Overrides
	// ////////////////////////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////////

	@Override
	public void onLayoutLoaded(Object sender) {
		// This is called back by a cell when it finishes loading. The listener is cleared before
		// snapping so the same cell cannot trigger the snap again.
		if (nextScreenIndex != -1) {
			getLayoutPager(nextScreenIndex).setLayoutPagerLoadListener(null);

			// Snap to the nextScreenIndex when the nextScreen is load
			snapToScreen(nextScreenIndex);

		}
	}

	/**
	 * Each step below is allowed only from specific component states, so a repeated call on a cell
	 * already in the target state does nothing.
	 */
	public void preloadView(ILayoutPager view, SnapDirectionType direction) {
		// Calling preload
		if (view != null
				&& (view.getComponentStateType() == ILayoutPager.ComponentStateType.ModelAdded
				|| view.getComponentStateType() == ILayoutPager.ComponentStateType.Destroyed)) {

			view.preload(direction);
		}
	}

	public void loadView(ILayoutPager view) {
		// Calling load
		if (view != null
				&& (view.getComponentStateType() == ILayoutPager.ComponentStateType.Preloaded
				|| view.getComponentStateType() == ILayoutPager.ComponentStateType.Unloaded)) {
			view.load();
		}
	}

	public void onPageTransitionStartView(ILayoutPager view) {
		if (view != null) {
			view.onPageTransitionStart();
		}
	}

	public void unloadView(ILayoutPager view, SnapDirectionType direction) {
		// Calling unload
		if (view != null
				&& (view.getComponentStateType() == ILayoutPager.ComponentStateType.Loaded
				|| view.getComponentStateType() == ILayoutPager.ComponentStateType.Started)) {
			view.unload(direction);
		}
	}

	/**
	 * The cell is dropped from the visible list but its slot is not replaced by a placeholder.
	 */
	public void destroyView(ILayoutPager view) {
		// Calling destroy
		if (view != null) {
			_visibleViews.remove(view);
			view.destroy();
		}
	}

	public void refreshView(ILayoutPager view) {
		if (view != null) {
			view.refresh();
		}
	}

	public void onPauseView(ILayoutPager view) {
		// Calling onPause
		if (view != null
				&& (view.getComponentStateType() == ILayoutPager.ComponentStateType.Loaded
				|| view.getComponentStateType() == ILayoutPager.ComponentStateType.Started)) {
			view.onPause();
		}
	}

	public void onResumeView(ILayoutPager view) {
		// Calling onResume
		if (view != null
				&& (view.getComponentStateType() == ILayoutPager.ComponentStateType.Loaded
				|| view.getComponentStateType() == ILayoutPager.ComponentStateType.Started)) {
			view.onResume();
		}
	}

	public void startView(ILayoutPager view) {
		// Calling start
		if (view != null && view.getComponentStateType() == ILayoutPager.ComponentStateType.Loaded) {
			view.start();
		}
	}

	/**
	 * Allow to active or desactive the loading of pages
	 * 
	 * @param enableLoadCalled
	 */
	public void enableLoadCalled(boolean enableLoadCalled) {
		_enableLoadCalled = enableLoadCalled;
	}

	/**
	 * Check if the loading is activated
	 * 
	 * @return
	 */
	public boolean isEnableLoadCalled() {
		return _enableLoadCalled;
	}

	/**
	 * Remove the the top {@link EffectDecorator} from the
	 * {@link PagerLayoutEventWell} of the instance
	 */
	public void removeEffect() {
		// if there is an EffectDecorator, unwrap the decorated event well
		if (_pagerLayoutEventWell instanceof EffectDecorator) {
			// This unwraps one level. Nested decorators need one call each.
			EffectDecorator decorator = (EffectDecorator) _pagerLayoutEventWell;
			_pagerLayoutEventWell = decorator.getPagerLayoutEventWell();
		}
	}

	/**
	 * Set the scale at which the page is shown
	 * <p/>
	 * Set the scale to one if you don't want any zoom
	 * <p/>
	 * (example: set 2 here will make the page double size of the original size)
	 *
	 * @param scale
	 */
	public void setFactorScale(final double scale) {
		_scale = scale;

		ILayoutPager current = getCurrentLayoutPager();
		if (current != null) {
			current.setFactorScale(_scale);
		}

		ILayoutPager previous = getPreviousLayoutPager();
		ILayoutPager next = getNextLayoutPager();

		if (previous != null) {
			previous.setFactorScale(_scale);
		}

		if (next != null) {
			next.setFactorScale(_scale);
		}
	}

	@Override
	public boolean canSnapPagerEventWell() {
		// Snapping is always allowed when the pages are not zoomed in (a scale of 1 or less),
		// whatever the parent decides.
		return super.canSnapPagerEventWell() || _scale <= 1;
	}

	/**
	 * Apply the rect on all the visible cell to crop it if needed
	 * 
	 * @param rect
	 */
	public void initBounds(Constants.Rect rect) {

		if (getCurrentLayoutPager() != null) {
			getCurrentLayoutPager().initBounds(rect);
		}

		ILayoutPager previous = getPreviousLayoutPager();
		if (previous != null) {
			previous.initBounds(rect);
		}

		ILayoutPager next = getNextLayoutPager();
		if (next != null) {
			next.initBounds(rect);
		}

	}

	/**
	 * Allow or forbid starting the current layout pager
	 */
	public void isStartAble(boolean b) {
		_startAble = b;
	}
}

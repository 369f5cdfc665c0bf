/*
 * Hosts a scrollable SubLayoutContainer inside a pager page, draws horizontal and vertical
 * scrollbars over it, and maps its markers to scroll offsets along the page's scroll axis. The
 * constructor creates both scrollbars, wiring them to a callback that repaints only while bars are
 * shown, then buildUI creates the container and registers this page as its loading listener.
 * onSizeChanged pushes the view size into the bars and the container, and on the first non-zero
 * size or after an unload initializes the container bounds and posts a relayout. updateScrollBars
 * takes a bounds rectangle, resizes the bars when flagged, sets their positions, then checks
 * markers once the container is Loaded or Started.
 */
package com.ralvavan.dp.reader.engine.navigation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.marker.LEMarker;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutPageDescription;
import com.ralvavan.utils.adapter.AFIGenItem;
import com.ralvavan.utils.drawable.ScrollBarDrawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

/**
 * Manages subLayoutElements
 * 
 */
public class SubLayoutPagerPage extends LayoutPagerPage implements AFIGenItem<Page>, ILayoutPager,
		LayoutContainer.OnLoadingListener
{

	/**
	 * Stays true until the first non-zero size change initializes the container; together with
	 * _isUnload it decides whether onSizeChanged re-initializes.
	 */
	private boolean _firstInit = true;
	private ITouchEventWell _parentEventWell;
	/**
	 * Set on every size change so the next updateScrollBars recomputes both bar lengths for the
	 * new view size.
	 */
	private boolean _initScrollBarSize = false;

	private Drawable.Callback _scrollbarCallback;
	private ScrollBarDrawable _horizontalScrollBar;
	private ScrollBarDrawable _verticalScrollBar;

	private boolean _isScrollBarShowed = true;
	private boolean _isScrollBarAlwaysShowed = false;

	/**
	 * Set by unload and cleared by load and start; while true, a non-zero size change
	 * re-initializes the container bounds and preview.
	 */
	private boolean _isUnload = false;

	/**
	 * Buffer reused by getVisibleMarkers on every call, so a returned list is overwritten by the
	 * next call.
	 */
	private ArrayList<LEMarker> _elligibleMarkersTmp;

	public SubLayoutPagerPage(Context context, ITouchEventWell parentEventWell)
	{
		super(context);
		_overlayFactory = null;
		_parentEventWell = parentEventWell;

		_scrollbarCallback = new Drawable.Callback()
		{

			@Override
			public void unscheduleDrawable(Drawable who, Runnable what)
			{

			}

			@Override
			public void scheduleDrawable(Drawable who, Runnable what, long when)
			{

			}

			// The schedule and unschedule callbacks do nothing, so invalidation is the only
			// drawable request that reaches this view.
			@Override
			public void invalidateDrawable(Drawable who)
			{
				if (_isScrollBarShowed)
				{
					invalidate();
				}

			}
		};

		_horizontalScrollBar = new ScrollBarDrawable(getContext(), false);
		_horizontalScrollBar.shownAtStart(false);
		_horizontalScrollBar.setCallback(_scrollbarCallback);

		_verticalScrollBar = new ScrollBarDrawable(getContext(), true);
		_verticalScrollBar.shownAtStart(false);
		_verticalScrollBar.setCallback(_scrollbarCallback);

		_elligibleMarkersTmp = new ArrayList<LEMarker>();

		buildUI();
		// Needs both scrollbars to exist, so it must stay after their construction.
		setAlwaysShowScrollBar(_isScrollBarAlwaysShowed);

	}

	@Override
	public void preload(SnapDirectionType snapPage)
	{
		_layoutContainer.preload(snapPage);
	}

	@Override
	public void load()
	{
		_isUnload = false;
		_layoutContainer.load(true);
	}

	@Override
	public void buildUI()
	{
		_layoutContainer = new SubLayoutContainer(getContext(), _parentEventWell);
		_layoutContainer.addOnLoadingListener(this);

		addView(_layoutContainer);
	}

	@Override
	public void updateModel(Page model)
	{
		super.updateModel(model);
		// The model's reader settings replace the constructor's default of bars that are not
		// always visible.
		setAlwaysShowScrollBar(model.getReaderSettings().isSubLayoutScrollBarsAlwaysVisible());
	}

	@Override
	public void resetAnchorsPositions()
	{
		int viewSize;
		int referenceSize;

		// Maps each marker's bounds to offsets in the scroll range 0..referenceSize, where
		// referenceSize is content length minus view length. Example: content height 3000, view
		// 1000, referenceSize 2000; a marker at y=1500 with height 300 gets start
		// 1500/3000*2000=1000 and end 1800/3000*2000=1200.
		if (((LESubLayoutPageDescription) _model).isVertical())
		{
			viewSize = getMeasuredHeight();
			referenceSize = (int) _layoutContainer.getBounds().size.height - viewSize;
		}

		else
		{
			viewSize = getMeasuredWidth();
			referenceSize = (int) _layoutContainer.getBounds().size.width - viewSize;
		}

		// This ratio uses the container size along the scroll axis. If the content
		// is exactly one view long, referenceSize is 0 and the double division gives infinity or
		// NaN.
		double realOverReference = (((LESubLayoutPageDescription) _model).isVertical() ? _layoutContainer.getBounds().size.height : _layoutContainer.getBounds().size.width) / referenceSize;

		for (Enumeration<String> theKeys = _markerByChannels.keys(); theKeys.hasMoreElements();)
		{
			String channelId = theKeys.nextElement();
			ArrayList<LEMarker> anchorArray = _markerByChannels.get(channelId);

			for (LEMarker thisElement : anchorArray)
			{
				if (((LESubLayoutPageDescription) _model).isVertical())
				{
					thisElement.setOrderPosition((int) thisElement.getBounds().origin.y);
					thisElement.setStartPosition((int) (thisElement.getBounds().origin.y / _layoutContainer
							.getBounds().size.height * referenceSize));
					thisElement.setEndPosition((int) ((thisElement.getBounds().origin.y + thisElement.getBounds().size.height) / _layoutContainer
							.getBounds().size.height * referenceSize));
				}
				else
				{
					thisElement.setOrderPosition((int) thisElement.getBounds().origin.x);
					thisElement.setStartPosition((int) (thisElement.getBounds().origin.x / _layoutContainer
							.getBounds().size.width * referenceSize));
					thisElement.setEndPosition((int) ((thisElement.getBounds().origin.x + thisElement.getBounds().size.width) / _layoutContainer
							.getBounds().size.width * referenceSize));
				}
			}

			// The adjustments below only compare consecutive entries of the sorted list.
			Collections.sort(anchorArray);

			// Lists with fewer than two markers skip this loop, so a lone marker keeps its
			// proportional positions.
			for (int i = 0; i + 1 < anchorArray.size(); i++)
			{
				LEMarker anchorA = anchorArray.get(i);
				LEMarker anchorB = anchorArray.get(i + 1);

				// Stretches the first marker to 0 when its start, scaled back by
				// realOverReference, lies within one view of the top. Example: start 500 times 1.5
				// is 750, under a view of 1000, so start becomes 0.
				if (i == 0 && anchorA.getStartPosition() * realOverReference < viewSize)
				{
					anchorA.setStartPosition(0);
				}

				// When two neighbours are closer than one view, both meet at the rounded midpoint.
				// Example: A ends at 1200, B starts at 1400; 1200+1000 exceeds 1400, so both
				// become 1300.
				if (anchorA.getEndPosition() + viewSize > anchorB.getStartPosition())
				{
					float middlePosition = (anchorA.getEndPosition() + anchorB.getStartPosition()) / 2.0f;
					anchorA.setEndPosition((int) (0.5f + middlePosition));
					anchorB.setStartPosition((int) (0.5f + middlePosition));
				}

				// Only for the last pair: stretches the last marker's end to referenceSize when
				// less than one view remains. Example: end 1500 times 1.5 is 2250, 2000-2250 is
				// below 1000, so end becomes 2000.
				if (i + 2 == anchorArray.size()
						&& referenceSize - anchorB.getEndPosition() * realOverReference < viewSize)
				{
					anchorB.setEndPosition(referenceSize);
				}
			}
		}
	}

	@Override
	protected LEMarker computeMainMarker(String channelID)
	{
		LEMarker mainMarker = null;
		// The container origin is negative when scrolled, so negating it gives the scroll offset;
		// dividing by the scale below brings it to unscaled units.
		int postionTop = (int) -_layoutContainer.getBounds().origin.y;
		int postionLeft = (int) -_layoutContainer.getBounds().origin.x;

		double position = postionLeft;

		if (((LESubLayoutPageDescription) _model).isVertical())
		{
			position = postionTop;
		}

		position /= _layoutContainer.getScale();
		ArrayList<LEMarker> elligibleMarkers = getVisibleMarkers(channelID);

		// A single visible marker wins whatever its range; otherwise the first visible marker
		// whose start..end contains the position is chosen, and null is returned if none does.
		if (elligibleMarkers.size() == 1)
		{
			// Only one visible anchor then it is the main anchor
			mainMarker = elligibleMarkers.get(0);
		}

		for (int i = 0; mainMarker == null && i < elligibleMarkers.size(); i++)
		{
			// Among all visibles anchors, we keep the one whose a part of it is in
			// the container rect
			if (elligibleMarkers.get(i).getStartPosition() <= position
					&& elligibleMarkers.get(i).getEndPosition() >= position)
			{
				mainMarker = elligibleMarkers.get(i);
			}
		}

		return mainMarker;
	}

	/**
	 * Return the markers of the channel that are visible in the parent rect. The returned list is
	 * reused between calls.
	 * 
	 * @param channelID
	 */
	private ArrayList<LEMarker> getVisibleMarkers(String channelID)
	{
		ArrayList<LEMarker> markers = _markerByChannels.get(channelID);

		_elligibleMarkersTmp.clear();

		for (LEMarker thisAnchor : markers)
		{
			if (thisAnchor.isVisibleFromParentRect())
			{
				_elligibleMarkersTmp.add(thisAnchor);
			}
		}

		return _elligibleMarkersTmp;
	}

	/**
	 * Initialize both scrollbars with the size
	 * 
	 * @param bounds
	 */
	private void initScrollBars(Constants.Rect bounds)
	{

		// Zero-sized bounds leave the bar sizes untouched, which also avoids dividing by zero.
		if (bounds.size.width > 0 && bounds.size.height > 0)
		{
			if (_horizontalScrollBar != null)
			{
				// Bar length is view width squared over content width. Example: view 1000, content
				// 4000 gives ratio 0.25 and a bar of 250.
				double hRelSize = (1.0f * getWidth()) / bounds.size.width;
				_horizontalScrollBar.setSize((int) ((getWidth() * hRelSize) + 0.5));
			}

			if (_verticalScrollBar != null)
			{
				double vRelSize = (1.0f * getHeight()) / bounds.size.height;
				_verticalScrollBar.setSize((int) ((getHeight() * vRelSize) + 0.5));

			}
		}
	}

	/**
	 * Set if the scrollbar are shown or not.
	 * 
	 * @param isShowScrollBar
	 */
	public void setShowScrollBar(boolean isShowScrollBar)
	{
		this._isScrollBarShowed = isShowScrollBar;
	}

	/**
	 * Return if scrollbars are showed.
	 */
	public boolean isScrollBarShowed()
	{
		return _isScrollBarShowed;
	}

	/**
	 * Set if the scrollbars are always visible.
	 * 
	 * @param isScrollBarAlwaysShowed
	 */
	public void setAlwaysShowScrollBar(boolean isScrollBarAlwaysShowed)
	{
		this._isScrollBarAlwaysShowed = isScrollBarAlwaysShowed;

		_horizontalScrollBar.setAlwaysVisible(isScrollBarAlwaysShowed);
		_verticalScrollBar.setAlwaysVisible(isScrollBarAlwaysShowed);
	}

	/**
	 * Return if scrollbars are always shown.
	 */
	public boolean isAlwaysShowScrollBar()
	{
		return _isScrollBarAlwaysShowed;
	}

	@Override
	public ComponentStateType getComponentStateType()
	{
		return _layoutContainer.getComponentStateType();
	}


	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		_horizontalScrollBar.setMaxRight(getWidth());
		_horizontalScrollBar.setMaxBottom(getHeight());

		_verticalScrollBar.setMaxRight(getWidth());
		_verticalScrollBar.setMaxBottom(getHeight());
		
		_initScrollBarSize = true;

		// Parent bounds are refreshed on every size change, including a zero size.
		_layoutContainer.setParentBounds(new Constants.Rect(0, 0, w, h));

		// Full initialization only happens for a non-zero size, and only the first time or after
		// an unload.
		if (w != 0 && h != 0 && (_firstInit || _isUnload))
		{
			_firstInit = false;
			_layoutContainer.initBounds(new Constants.Rect(0, 0, w, h));
			_layoutContainer.initPreview(true);

			// Relayout and showing the container run later through the handler rather than inside
			// the size-change callback.
			_handler.post(new Runnable()
			{

				@Override
				public void run()
				{
					_layoutContainer.requestLayout();
					_layoutContainer.setVisibility(VISIBLE);
				}
			});
		}
	}

	/**
	 * Update both scrollbars from the bounds of the layout container.
	 * 
	 * @param bounds
	 */
	public void updateScrollBars(Constants.Rect bounds)
	{
		// Bar sizes are computed on first use and again after each size change.
		if (!_horizontalScrollBar.isSizeReady() || _initScrollBarSize)
		{
			initScrollBars(bounds);
			_initScrollBarSize = false;
		}

		// A bar shorter than the view means content wider than the view; its value is the scrolled
		// fraction. Example: origin.x -1500, content 4000, view 1000 gives a range of 3000 and
		// value 0.5. When content equals the view, the bar equals the view and is hidden, so the
		// zero range is never divided by.
		if (_horizontalScrollBar.getSize() < getWidth())
		{
			int maxTranslateX = (int) (bounds.size.width - getWidth());
			_horizontalScrollBar.setCurrentValue(-((float) bounds.origin.x) * 1.0f / maxTranslateX, true);
		}
		else
		{
			_horizontalScrollBar.hide();
		}

		if (_verticalScrollBar.getSize() < getHeight())
		{
			int maxTranslateY = (int) (bounds.size.height - getHeight());
			_verticalScrollBar.setCurrentValue(-((float) bounds.origin.y) * 1.0f / maxTranslateY, true);
		}
		else
		{
			_verticalScrollBar.hide();
		}

		onScrollBarsUpdapted();
	}

	protected void onScrollBarsUpdapted()
	{
		// Markers are only checked once the container is Loaded or Started; channels are built
		// lazily, and checkMarkers is skipped if there are no layout elements or the map is still
		// null.
		if (_layoutContainer.getComponentStateType() == ComponentStateType.Loaded
				|| _layoutContainer.getComponentStateType() == ComponentStateType.Started)
		{
			if (_markerByChannels == null)
			{
				initMarkerChannels();
			}

			if (!getLayoutContainer().getLayoutElements().isEmpty() && _markerByChannels != null)
			{
				checkMarkers();
			}
		}
	}

	@Override
	public void onDraw(Canvas canvas)
	{

		// Saving and restoring keeps any canvas changes made by super.onDraw from shifting the
		// scrollbars drawn on top.
		if (_isScrollBarShowed)
		{
			canvas.save();
			super.onDraw(canvas);
			canvas.restore();

			drawScrollBars(canvas);
		}
		else
		{
			super.onDraw(canvas);
		}
	}

	/**
	 * Draw scrollbars
	 * 
	 * @param c
	 */
	protected void drawScrollBars(Canvas c)
	{
		_verticalScrollBar.draw(c);
		_horizontalScrollBar.draw(c);
	}

	@Override
	public void onPagerScroll(Pager sender, int initialX, int initialY, int x, int y,
			int oldx, int oldy, int pageSize)
	{
		super.onPagerScroll(sender, initialX, initialY, x, y, oldx,
				oldy, pageSize);
	}

	@Override
	public void setFactorScale(double factorScale)
	{
		// Limits are lifted only while the scale is applied; the finally block restores them even
		// if super.setFactorScale throws.
		try
		{
			_layoutContainer.applyLimitScale(false);
			_layoutContainer.disableLimit();

			super.setFactorScale(factorScale);
		}
		finally
		{
			_layoutContainer.applyLimitScale(true);
			_layoutContainer.enableLimit();
		}
	}

	@Override
	public void unload(SnapDirectionType snapPage)
	{
		super.unload(snapPage);
		// The flag is set after super.unload so the next non-zero size change re-initializes the
		// container.
		_isUnload = true;
	}

	@Override
	public void start()
	{
		super.start();
		_isUnload = false;
	}

	public LayoutContainer.OnLayoutContainerScrollPermit getOnLayoutContainerScrollPermit()
	{
		return _layoutContainer.getOnLayoutContainerScrollPermit();
	}

	public void setOnLayoutContainerScrollPermit(LayoutContainer.OnLayoutContainerScrollPermit onLayoutContainerScrollPermit)
	{
		_layoutContainer.setOnLayoutContainerScrollPermit(onLayoutContainerScrollPermit);
	}
}

/*
 * Places adapter pages along one axis at mOffset + index * page size, where the page size is
 * mPageOffset or the view's width or height. fillViews keeps views only for pages whose slots
 * overlap the view and passes recycled views to the adapter as convertView. mOffset changes
 * through setOffset, either at once (scrollToPage), from a Scroller polled on the handler
 * (smoothScrollToPage), or from mScrollAnimation callbacks. When a scroll ends, the nearest page
 * becomes current and listeners get onStopTracking and onPageChanged. A data change in the adapter
 * drops all views and rebuilds them.
 */
package com.ralvavan.dp.reader.gui.browsebar.stackbar;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Scroller;

import com.ralvavan.utils.AnimationMultiple;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * A row (orientation 0) or column (orientation 1) of pages given by an adapter, one page every
 * page offset pixels. mOffset is the scroll: 0 shows page 0 at the start, -n * pageOffset shows
 * page n. Only the pages in sight have a view (mActiveViews, by page index); the others are
 * recycled.
 */
public class PagedView extends ViewGroup implements AnimationMultiple.AnimationMultipleListener
{
	public interface OnPagedViewChangeListener
	{
		void onPageChanged(PagedView pagedView, int previousPage, int newPage);

		void onStartTracking(PagedView pagedView);

		void onStopTracking(PagedView pagedView);
	}

	public interface OnPagedItemClickListener
	{
		void onPagedItemClick(View view, int position);
	}

	/**
	 * Duration in milliseconds of smoothScrollToPage.
	 */
	private static final int SCROLL_DURATION = 400;

	/**
	 * 0 lays pages out along x and 1 along y.
	 */
	protected int mOrientation = 0;
	/**
	 * onLayout reads only CENTER_VERTICAL in a row and CENTER_HORIZONTAL in a column; otherwise
	 * pages sit at the start of the cross axis.
	 */
	protected int mGravity = Gravity.NO_GRAVITY;
	/**
	 * Distance between two pages along the orientation, -1 for the size of the view.
	 */
	protected int mPageOffset = -1;
	protected int mOffset = 0;
	protected int mPageCount = 0;
	protected int mCurrentPage = 0;
	/**
	 * Set by performStartTracking and cleared when a scroll ends, so each tracking gives one start
	 * and one stop call.
	 */
	protected boolean mIsTracking = false;

	protected Adapter mAdapter;
	protected final SparseArray<View> mActiveViews = new SparseArray<View>();
	/**
	 * Views pushed here are given back to the adapter as convertView; the adapter may return a
	 * different view.
	 */
	private final Deque<View> mRecycler = new ArrayDeque<View>();

	protected final Scroller mScroller;
	protected final Handler mHandler = new Handler();
	protected final Runnable mScrollerRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// The runnable reposts itself while the Scroller runs, reading the axis that
			// startScroll moved; when it finishes, onScrollEnded picks the current page.
			if (mScroller.computeScrollOffset())
			{
				setOffset(mOrientation == 0 ? mScroller.getCurrX() : mScroller.getCurrY());
				mHandler.post(this);
			}
			else
			{
				onScrollEnded();
			}
		}
	};
	/**
	 * Animates mOffset (its first value) when a subclass creates it; this view follows it.
	 */
	protected AnimationMultiple mScrollAnimation;

	protected OnPagedViewChangeListener mOnPageChangeListener;
	protected OnPagedItemClickListener mOnPagedItemClickListener;

	private final DataSetObserver mDataSetObserver = new DataSetObserver()
	{
		@Override
		public void onChanged()
		{
			resetViews();
		}

		@Override
		public void onInvalidated()
		{
			resetViews();
		}
	};

	public PagedView(Context context)
	{
		super(context);
		mScroller = new Scroller(context);
	}

	public void setOrientation(int orientation)
	{
		mOrientation = orientation;
		// Changing the axis moves every page, so all views are rebuilt.
		resetViews();
	}

	public void setGravity(int gravity)
	{
		mGravity = gravity;
		requestLayout();
	}

	/**
	 * Sets the distance between two pages.
	 */
	public void offsetForPage(int pageOffset)
	{
		mPageOffset = pageOffset;
		requestLayout();
	}

	public void setAdapter(Adapter adapter)
	{
		if (mAdapter != null)
		{
			// Unregistering keeps the old adapter from resetting this view.
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null)
		{
			mAdapter.registerDataSetObserver(mDataSetObserver);
		}
		resetViews();
	}

	public void setOnPageChangeListener(OnPagedViewChangeListener listener)
	{
		mOnPageChangeListener = listener;
	}

	public void setOnPagedItemClickListener(OnPagedItemClickListener listener)
	{
		mOnPagedItemClickListener = listener;
	}

	public int getCurrentPage()
	{
		return mCurrentPage;
	}

	/**
	 * The page nearest to the current scroll.
	 */
	public int getCurrentPageWithScroll()
	{
		// For example, page size 300 and offset -450 give 1.5, which rounds to 2; the result is
		// clamped to 0..pageCount-1 and is 0 when there are no pages.
		int page = Math.round((float) -mOffset / getPageSize());
		return Math.max(0, Math.min(page, mPageCount - 1));
	}

	public View getViewByIndex(int index)
	{
		return mActiveViews.get(index);
	}

	public int getOffsetForPage(int page)
	{
		// For example, page 3 with page size 300 gives -900.
		return -page * getPageSize();
	}

	public void scrollToPage(int page)
	{
		// With no pages the clamp would produce -1, so nothing happens.
		if (mPageCount == 0)
		{
			return;
		}
		// A running scroll is stopped first so it does not overwrite the new offset.
		stopScrolling();
		page = Math.max(0, Math.min(page, mPageCount - 1));
		setOffset(getOffsetForPage(page));
		// A jump changes the current page without any onStopTracking call.
		setCurrentPage(page);
	}

	public void smoothScrollToPage(int page)
	{
		if (mPageCount == 0)
		{
			return;
		}
		stopScrolling();
		page = Math.max(0, Math.min(page, mPageCount - 1));
		// For example, offset -100 and page 2 of size 300 give -600 - (-100) = -500.
		int distance = getOffsetForPage(page) - mOffset;
		if (mOrientation == 0)
		{
			mScroller.startScroll(mOffset, 0, distance, 0, SCROLL_DURATION);
		}
		else
		{
			mScroller.startScroll(0, mOffset, 0, distance, SCROLL_DURATION);
		}
		mHandler.post(mScrollerRunnable);
	}

	protected void setOffset(int offset)
	{
		mOffset = offset;
		// Views for newly visible pages are added before the layout that places them.
		fillViews();
		requestLayout();
		invalidate();
	}

	protected void performStartTracking()
	{
		if (!mIsTracking)
		{
			mIsTracking = true;
			if (mOnPageChangeListener != null)
			{
				mOnPageChangeListener.onStartTracking(this);
			}
		}
	}

	protected void performOnClick(View child, int position)
	{
		if (mOnPagedItemClickListener != null)
		{
			mOnPagedItemClickListener.onPagedItemClick(child, position);
		}
	}

	private void stopScrolling()
	{
		if (!mScroller.isFinished())
		{
			mScroller.forceFinished(true);
		}
		// Cancels all three scroll sources: the Scroller, its pending runnable and the animation.
		mHandler.removeCallbacks(mScrollerRunnable);
		if (mScrollAnimation != null && mScrollAnimation.isAnimationRunning())
		{
			mScrollAnimation.stopAnimation();
		}
	}

	private void onScrollEnded()
	{
		if (mIsTracking)
		{
			mIsTracking = false;
			if (mOnPageChangeListener != null)
			{
				mOnPageChangeListener.onStopTracking(this);
			}
		}
		// setCurrentPage notifies the listener only when the page actually changes.
		setCurrentPage(getCurrentPageWithScroll());
	}

	private void setCurrentPage(int page)
	{
		int previous = mCurrentPage;
		mCurrentPage = page;
		if (previous != page && mOnPageChangeListener != null)
		{
			mOnPageChangeListener.onPageChanged(this, previous, page);
		}
	}

	private int getPageSize()
	{
		int size = mOrientation == 0 ? getWidth() : getHeight();
		int pageSize = mPageOffset == -1 ? size : mPageOffset;
		// Before the first layout the size can be 0; the minimum of 1 prevents division by zero.
		return Math.max(pageSize, 1);
	}

	/**
	 * Drops every page view (they are rebuilt from the adapter).
	 */
	private void resetViews()
	{
		for (int i = 0; i < mActiveViews.size(); i++)
		{
			// Views go to the recycler before they are removed, so fillViews can reuse them.
			mRecycler.push(mActiveViews.valueAt(i));
		}
		mActiveViews.clear();
		removeAllViewsInLayout();
		mPageCount = mAdapter != null ? mAdapter.getCount() : 0;
		if (mCurrentPage >= mPageCount)
		{
			// The current page is clamped to the new count, and set to 0 when there are no pages.
			mCurrentPage = Math.max(0, mPageCount - 1);
		}
		fillViews();
		requestLayout();
	}

	/**
	 * Gives a view to the pages in sight, and recycles the others.
	 */
	private void fillViews()
	{
		int size = mOrientation == 0 ? getWidth() : getHeight();
		int pageSize = getPageSize();
		// For example, offset -450, page size 300 and width 600 give first = floor(1.5) = 1 and
		// last = floor(1049 / 300) = 3, so pages 1 to 3 get views. A positive offset gives a
		// negative value, which becomes 0.
		int first = Math.max(0, (int) Math.floor((float) -mOffset / pageSize));
		// Before the first layout the size is unknown: the current page gets a view.
		int last = size > 0 ? (int) Math.floor((float) (size - 1 - mOffset) / pageSize) : first;
		// With no pages last is -1, so the adding loop never runs.
		last = Math.min(last, mPageCount - 1);

		// The loop runs backwards because removeAt shifts the entries after it.
		for (int i = mActiveViews.size() - 1; i >= 0; i--)
		{
			int index = mActiveViews.keyAt(i);
			if (index < first || index > last)
			{
				View view = mActiveViews.valueAt(i);
				mActiveViews.removeAt(i);
				removeViewInLayout(view);
				mRecycler.push(view);
			}
		}
		for (int index = first; index <= last; index++)
		{
			if (mActiveViews.get(index) == null)
			{
				// poll returns null when the recycler is empty, and the adapter then creates a new
				// view.
				View view = mAdapter.getView(index, mRecycler.poll(), this);
				LayoutParams params = view.getLayoutParams();
				if (params == null)
				{
					params = generateDefaultLayoutParams();
				}
				// Adding in layout avoids a layout request on each call; setOffset and resetViews
				// request one themselves.
				addViewInLayout(view, -1, params, true);
				mActiveViews.put(index, view);
			}
		}
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams()
	{
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		if (mPageOffset == -1)
		{
			// Pages are as large as the view: the current page keeps its place.
			mOffset = getOffsetForPage(mCurrentPage);
		}
		fillViews();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);

		// Children are measured at most one page slot along the paging axis and at most the full
		// size across it.
		int pageWidth = mOrientation == 0 && mPageOffset != -1 ? mPageOffset : width;
		int pageHeight = mOrientation == 1 && mPageOffset != -1 ? mPageOffset : height;
		int pageWidthSpec = MeasureSpec.makeMeasureSpec(pageWidth, MeasureSpec.AT_MOST);
		int pageHeightSpec = MeasureSpec.makeMeasureSpec(pageHeight, MeasureSpec.AT_MOST);
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			child.measure(getChildMeasureSpec(pageWidthSpec, 0, child.getLayoutParams().width),
					getChildMeasureSpec(pageHeightSpec, 0, child.getLayoutParams().height));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int width = r - l;
		int height = b - t;
		int pageSize = getPageSize();
		for (int i = 0; i < mActiveViews.size(); i++)
		{
			int index = mActiveViews.keyAt(i);
			View child = mActiveViews.valueAt(i);
			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();
			// The page's start position along the axis, e.g. offset -450 and index 2 with size 300
			// give 150.
			int start = mOffset + index * pageSize;
			int left;
			int top;
			if (mOrientation == 0)
			{
				left = start;
				top = (mGravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL ? (height - childHeight) / 2 : 0;
			}
			else
			{
				top = start;
				left = (mGravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL ? (width - childWidth) / 2 : 0;
			}
			child.layout(left, top, left + childWidth, top + childHeight);
		}
	}

	// AnimationMultipleListener: the scroll animation of mScrollAnimation.

	@Override
	public void onAnimationMultipleStarted(Object sender)
	{
	}

	@Override
	public void onAnimationMultipleChanged(Object sender, float[] currentVal)
	{
		// The first animated value is truncated to whole pixels.
		setOffset((int) currentVal[0]);
	}

	@Override
	public void onAnimationMultipleStopped(Object sender)
	{
	}

	@Override
	public void onAnimationMultipleEnded(Object sender)
	{
		// The end of the animation is handled like the end of a Scroller scroll.
		onScrollEnded();
	}
}

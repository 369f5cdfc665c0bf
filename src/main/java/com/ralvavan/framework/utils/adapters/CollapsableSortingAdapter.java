package com.ralvavan.framework.utils.adapters;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralvavan.framework.R;
import com.ralvavan.framework.utils.graphics.drawable.RotateDrawableCompat;
import com.ralvavan.framework.utils.view.AQViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

public abstract class CollapsableSortingAdapter<WrappedViewHolderType extends RecyclerView.ViewHolder>
	extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	/**
	 * If the class extends from this, it represents an adapter that will be sectioned automatically with regards to a sorter, and will be able to
	 * collapse sections. It will wrap an existing {@link android.support.v7.widget.RecyclerView.Adapter} and provide data from this one.
	 * <br>
	 * This class will not allocate the child {@link RecyclerView.ViewHolder}, it will redirect its {@link android.support.v7.widget.RecyclerView.Adapter#onCreateViewHolder(ViewGroup, int)},
	 * {@link android.support.v7.widget.RecyclerView.Adapter#onBindViewHolder(RecyclerView.ViewHolder, int)} to the wrapped {@link android.support.v7.widget.RecyclerView.Adapter} 's methods.
	 * 
	 */
	
	/**
	 * The items to sort in each section
	 */
	public static interface Sorter
	{
		/**
		 * Gets the bucket in which the item should go.<br>
		 * A bucket is a way of grouping elements. A bucket is a section in the {@link android.support.v7.widget.RecyclerView}.<br>
		 * The order of the buckets is defined by {@link #bucketCompare(int, int)}
		 *
		 * @param position the position of the item in the adapter passed with a {@link CollapsableSortingAdapter}
		 * @return the bucket ID associated to the item
		 */
		int getBucket(int position);

		/**
		 * Define the sorting order between two buckets.<br>
		 * The parameters are bucket IDs, they represent the IDs returned by calling {@link #getBucket(int)}
		 *
		 * @return a positive or a negative number, like in {@link Comparable#compareTo(Object)}
		 */
		int bucketCompare(int firstBucket, int secondBucket);

		/**
		 * Gets the text to display in the section header.<br>
		 * The parameter is a bucket ID as returned by {@link #getBucket(int)}, and the bucket is guaranteed to not be empty.
		 *
		 * Can be null.
		 */
		@Nullable
		String getHeaderText(int bucketID);

		/**
		 * Defines the order of two items in a bucket.
		 *
		 * @return a positive or a negative number, like in {@link Comparable#compareTo(Object)}
		 */
		int itemCompare(int firstItemPosition, int secondItemPosition);
	}
	/**
	 * View type of the headers in the {@link android.support.v7.widget.RecyclerView}
	 */
	public static final int HEADER_VIEW_TYPE = 133742;

	private RecyclerView.Adapter<WrappedViewHolderType> _wrappedAdapter;
	/**
	 * The observer sent to the adapter to update the data.
	 */
	private RecyclerView.AdapterDataObserver _obs;


	private SparseIntArray _newItemPositions = new SparseIntArray(); //Map between wrapper position and wrapped position
	private SparseArray<Bucket> _headers = new SparseArray<>();
	private Sorter _sorter;

	public CollapsableSortingAdapter(RecyclerView.Adapter<WrappedViewHolderType> wrappedAdapter)
	{
		_obs = new WrappedDataObserver();
		_wrappedAdapter = wrappedAdapter;
		_wrappedAdapter.registerAdapterDataObserver(_obs);
	}

	/**
	 * The observer registered in the constructor is only removed when this adapter is
	 * garbage-collected.
	 */
	@Override
	protected void finalize() throws Throwable
	{
		super.finalize();
		//Unregister the observer
		_wrappedAdapter.unregisterAdapterDataObserver(_obs);
	}


	/**
	 * Create a spanner to be used in the adapter of the {@link android.support.v7.widget.RecyclerView}.
	 * It requires that the maximum span count was defined in the {@link android.support.v7.widget.GridLayoutManager}, with a count of 1 being a valid span size
	 * @return a {@link android.support.v7.widget.GridLayoutManager.SpanSizeLookup} correctly building the spanning layout.
	 */
	public GridLayoutManager.SpanSizeLookup newSpanner()
	{
		return new Spanner();
	}

	public void setSorter(Sorter sorter)
	{
		_sorter = sorter;
	}

	/**
	 * Sort the data with the provided sorter.<br>
	 * You must call this method after setting the wrapped data.
	 */
	public void sort()
	{
		// Requires a Sorter; calling sort() before setSorter throws a NullPointerException.
		SparseArray<List<Integer>> buckets = new SparseArray<>(); //Contains an item position in the wrapped adapter per bucket ID
		int size = _wrappedAdapter.getItemCount();
		// Every wrapped position lands in exactly one bucket, so the wrapper count is the wrapped
		// count plus one header per non-empty bucket.
		for (int i=0;i<size; ++i) //Sort the items: create a bucket for each section
		{
			int destBucket = _sorter.getBucket(i);
			addToBucket(buckets, destBucket, i);
		}
		//Reset the data for the new adapter
		_newItemPositions.clear();
		_headers.clear();
		//Sort the items in the buckets

		final int bucketsCount = buckets.size();
		//Sort the bucket IDs
		List<Integer> sortedBucketIDs = new ArrayList<>(buckets.size());
		for (int i = 0; i < bucketsCount; ++i)
		{
			int bucketID = buckets.keyAt(i);
			sortedBucketIDs.add(bucketID);
		}
		Collections.sort(sortedBucketIDs, new Comparator<Integer>()
		{
			@Override
			public int compare(Integer lhs, Integer rhs)
			{
				return _sorter.bucketCompare(lhs,rhs);
			}
		});
		//Fill the new adapter with data
		int posIndex = 0;
		for (int i = 0; i < bucketsCount; ++i)
		{
			int bucketID = sortedBucketIDs.get(i);
			List<Integer> bucket = buckets.get(bucketID);
			//Sort each item in the bucket
			if (bucket == null || bucket.isEmpty())
				continue;

			Collections.sort(bucket, new Comparator<Integer>()
			{
				@Override
				public int compare(Integer lhs, Integer rhs)
				{
					return _sorter.itemCompare(lhs, rhs);
				}
			});
			Bucket data = new Bucket(bucketID,bucket.size(),_sorter.getHeaderText(bucketID),bucket);
			// Wrapper positions are assigned in one running sequence: the header takes one slot,
			// then each sorted item takes one. Two buckets of 2 and 3 items give a header at 0,
			// items at 1..2, a header at 3 and items at 4..6.
			_headers.put(posIndex++, data);
			for (Integer posInWrappedAdapter : bucket)
				_newItemPositions.put(posIndex++, posInWrappedAdapter);
		}
		notifyDataSetChanged();
	}

	private void collapse(int bucketID)
	{
		final int headerCount = _headers.size();
		for (int i=0;i<headerCount;++i)
		{
			int headerPosition = _headers.keyAt(i);
			Bucket data = _headers.get(headerPosition);
			if (data._buckedID != bucketID || data._collapsed)
				continue;

			//We have the header that matched the bucket ID and that is not collapsed
			int itemCount = data._itemCount;
			// Positions from the header through its last item fall in
			// headerPosition..headerPosition+itemCount. Example: header at 4 with 3 items covers
			// 4..7, so entries from 8 on shift down by 3 and 8 becomes 5.
			final int offsetStart = headerPosition + itemCount + 1; //Where we will need to correct new item positions by subtracting the itemCount
			final int newPosCount = _newItemPositions.size();
			// Capacity only; the copy keeps every item position outside this section and drops the
			// itemCount positions inside it.
			final SparseIntArray newItemsPositionsCopy = new SparseIntArray(newPosCount - itemCount);
			final SparseArray<Bucket> headersCopy = new SparseArray<>(headerCount);
			int j;
			//Remove item positions matching this header and fix the other
			for (j = 0; j < newPosCount; ++j)
			{
				int wrapperPos = _newItemPositions.keyAt(j);
				int wrappedPos = _newItemPositions.valueAt(j);
				// Item positions between headerPosition and offsetStart belong to the collapsed
				// section and are left out of the copy; their wrapped positions stay in the
				// Bucket's _items.
				if (wrapperPos >= offsetStart)
					newItemsPositionsCopy.put(wrapperPos - itemCount, wrappedPos);
				else if (wrapperPos < headerPosition) //Keep the same values without correcting, but exclude the positions previously matching the header
				{
					newItemsPositionsCopy.put(wrapperPos, wrappedPos);
				}
			}
			//Fix the headers positions
			for (j=0;j<headerCount;++j)
			{
				int wrapperPos = _headers.keyAt(j);
				Bucket bucket = _headers.valueAt(j);
				if (wrapperPos >= offsetStart)
					headersCopy.put(wrapperPos - itemCount, bucket);
				else if (wrapperPos <= headerPosition) //Keep the same values without correcting
				{
					headersCopy.put(wrapperPos, bucket);
				}
			}
			// The maps are swapped before notifying so that getItemCount and the position lookups
			// already match the smaller list when the RecyclerView reacts.
			_newItemPositions = newItemsPositionsCopy;
			_headers = headersCopy;
			data._collapsed = true;
			notifyItemRangeRemoved(headerPosition + 1, itemCount);
			break;
		}
	}

	private void expand(int bucketID)
	{
		final int headerCount = _headers.size();
		for (int i=0;i<headerCount;++i)
		{
			int headerPosition = _headers.keyAt(i);
			Bucket data = _headers.get(headerPosition);
			if (data._buckedID != bucketID || !data._collapsed)
				continue;

			//We have the header that matched the bucket ID and that is collapsed
			int itemCount = data._itemCount;

			// Every entry after the header moves down by itemCount to free the slots
			// headerPosition+1..headerPosition+itemCount. Example: header at 4 with 3 items, the
			// next header at 5 moves to 8.
			final int offsetStart = headerPosition + 1; //Where we will need to correct new item positions by adding the itemCount
			final int newPosCount = _newItemPositions.size();
			final SparseIntArray newItemsPositionsCopy = new SparseIntArray(newPosCount + itemCount);
			final SparseArray<Bucket> headersCopy = new SparseArray<>(headerCount);
			int j;
			//Add item positions
			for (j=0;j<newPosCount;++j)
			{
				int wrapperPos = _newItemPositions.keyAt(j);
				int wrappedPos = _newItemPositions.valueAt(j);
				if (wrapperPos >= offsetStart)
					newItemsPositionsCopy.put(wrapperPos + itemCount, wrappedPos);
				else if (wrapperPos < headerPosition)
					newItemsPositionsCopy.put(wrapperPos, wrappedPos);
			}
			for (j=0;j<headerCount;++j)
			{
				int wrapperPos = _headers.keyAt(j);
				Bucket bucket = _headers.valueAt(j);
				if (wrapperPos >= offsetStart)
					headersCopy.put(wrapperPos + itemCount, bucket);
				else if (wrapperPos <= headerPosition)
					headersCopy.put(wrapperPos, bucket);
			}
			// The freed slots are refilled from _items, which keeps the in-bucket order that
			// sort() produced.
			for (j=0;j<itemCount;++j)
			{
				newItemsPositionsCopy.put(headerPosition + 1 + j, data._items.get(j));
			}
			_newItemPositions = newItemsPositionsCopy;
			_headers = headersCopy;
			data._collapsed = false;
			// Range inserted right after the header, matching the slots filled above.
			notifyItemRangeInserted(headerPosition + 1, itemCount);
			break;
		}
	}

	public boolean isHeader(int position)
	{
		// A position is a header exactly when _headers has an entry at it; every other position in
		// range is expected in _newItemPositions.
		return _headers.get(position) != null;
	}

	public abstract int getMaximumSpanSize();

	private void addToBucket(SparseArray<List<Integer>> buckets, int destBucket, int position)
	{
		List<Integer> bucket = buckets.get(destBucket);
		if (bucket == null)
		{
			bucket = new Vector<>();
			buckets.put(destBucket, bucket);
		}
		bucket.add(position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		RecyclerView.ViewHolder holder;
		if (viewType == HEADER_VIEW_TYPE)
		{
			// The themed context supplies the expandButtonTint attribute read in
			// HeaderView.buildUI.
			Context newContext = new ContextThemeWrapper(parent.getContext(),R.style.Aframework_CollapsableSortingButton);
			holder = new HeaderViewHolder(new HeaderView(newContext));
		}
		else
		{
			holder = _wrappedAdapter.onCreateViewHolder(parent,viewType);
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		if (isHeader(position))
		{
			HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
			((HeaderView)headerHolder.itemView).updateModel(_headers.get(position));
		}
		else
		{
			((RecyclerView.Adapter) _wrappedAdapter).onBindViewHolder(holder,_newItemPositions.get(position));
		}
	}

	public int getWrappedItemPosition(int position)
	{
		// Returns -1 for headers and for positions outside the current list.
		return _newItemPositions.get(position,-1);
	}

	@Override
	public int getItemViewType(int position)
	{
		// HEADER_VIEW_TYPE must differ from every view type the wrapped adapter returns, otherwise
		// its rows would be created as headers.
		return isHeader(position) ? HEADER_VIEW_TYPE : _wrappedAdapter.getItemViewType(_newItemPositions.get(position));
	}

	public String getHeaderForWrapperPosition(int position)
	{
		final int i;
		if (isHeader(position))
		{
			i = _headers.get(position)._buckedID;
		}
		else
		{
			i = getSorter().getBucket(_newItemPositions.get(position));
		}
		return getSorter().getHeaderText(i);
	}

	@Override
	public int getItemCount()
	{
		// Collapsed items are removed from _newItemPositions, so they are not counted here.
		return _newItemPositions.size() + _headers.size();
	}

	public Sorter getSorter()
	{
		return _sorter;
	}

	private class Spanner extends GridLayoutManager.SpanSizeLookup
	{
		@Override
		public int getSpanSize(int position)
		{
			// Headers fill the whole row and every item takes one span, so the GridLayoutManager
			// span count must match getMaximumSpanSize.
			return CollapsableSortingAdapter.this.isHeader(position) ? CollapsableSortingAdapter.this.getMaximumSpanSize() : 1;
		}
	}

	/**
	 * Forwards wrapped-adapter events. Changed wrapped positions are mapped to wrapper positions;
	 * inserts, removals and moves rebuild the mapping by calling sort() when a Sorter is set.
	 */
	private class WrappedDataObserver extends RecyclerView.AdapterDataObserver
	{
		@Override
		public void onChanged() 
		{
			CollapsableSortingAdapter.this.notifyDataSetChanged();
		}

		@Override
		public void onItemRangeChanged(int positionStart, int itemCount) 
		{
			notifyWrappedRangeChanged(positionStart, itemCount, null);
		}

		@Override
		public void onItemRangeChanged(int positionStart, int itemCount, Object payload) 
		{
			notifyWrappedRangeChanged(positionStart, itemCount, payload);
		}

		@Override
		public void onItemRangeInserted(int positionStart, int itemCount) 
		{
			onWrappedStructureChanged();
		}

		@Override
		public void onItemRangeRemoved(int positionStart, int itemCount) 
		{
			onWrappedStructureChanged();
		}

		@Override
		public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount)
		{
			// A move rebuilds the whole mapping.
			onWrappedStructureChanged();
		}

		private void notifyWrappedRangeChanged(int positionStart, int itemCount, Object payload)
		{
			for (int i = positionStart; i < positionStart + itemCount; ++i)
			{
				int index = _newItemPositions.indexOfValue(i);
				if (index >= 0)
					CollapsableSortingAdapter.this.notifyItemChanged(_newItemPositions.keyAt(index), payload);
			}
		}

		private void onWrappedStructureChanged()
		{
			if (_sorter != null)
				sort();
			else
				CollapsableSortingAdapter.this.notifyDataSetChanged();
		}
	}

	private static class HeaderViewHolder extends RecyclerView.ViewHolder
	{
		public HeaderViewHolder(View itemView)
		{
			super(itemView);
		}
	}

	private class HeaderView extends Button implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener
	{
		Bucket _model;
		RotateDrawableCompat _handle;
		ObjectAnimator _curHandleAnimation;

		public HeaderView(Context context)
		{
			this(context,null);
		}

		public HeaderView(Context context, AttributeSet attrs)
		{
			this(context, attrs,0);
		}

		public HeaderView(Context context, AttributeSet attrs, int defStyleAttr)
		{
			super(context, attrs,defStyleAttr);
			buildUI();
		}

		private void buildUI()
		{
			Drawable arrow = AQViewUtils.getDrawable(getContext(), R.drawable.ic_expand_more_black_24dp);
			Drawable arrowCompat = DrawableCompat.wrap(arrow);
			// The tint defaults to 0 when the theme does not define expandButtonTint.
			TypedArray ta = getContext().getTheme().obtainStyledAttributes(null,R.styleable.CollapsableSortingButtonAttrs,0,0);
			int color = ta.getColor(R.styleable.CollapsableSortingButtonAttrs_expandButtonTint,0);
			DrawableCompat.setTint(arrowCompat, color);
			_handle = new RotateDrawableCompat(arrowCompat,0.0f);
			setCompoundDrawablesWithIntrinsicBounds(null, null, _handle, null);
			setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,getContext().getResources().getDimensionPixelOffset(R.dimen.collapsablesorting_button_height)));
			setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The arrow turns to -180 degrees when a section is expanded and back to 0
					// when it is collapsed, matching the angle set in updateModel.
					if (_model._collapsed)
					{
						CollapsableSortingAdapter.this.expand(_model._buckedID);
						animateHandleLevel(-180f);
					}
					else //Just collapse
					{
						CollapsableSortingAdapter.this.collapse(_model._buckedID);
						animateHandleLevel(0f);
					}
				}
			});
		}

		public void animateHandleLevel(float newLevel)
		{
			// Cancelling first makes the new animation start from the current angle, so rapid
			// clicks do not fight each other.
			if (_curHandleAnimation != null)
				_curHandleAnimation.cancel();

			_curHandleAnimation = ObjectAnimator.ofFloat(_handle, "angle", _handle.getAngle(), newLevel);
			_curHandleAnimation.setDuration(250);
			_curHandleAnimation.addListener(this);
			_curHandleAnimation.addUpdateListener(this);
			_curHandleAnimation.start();
		}

		public void updateModel(Bucket model)
		{
			_model = model;
			setText(model._text);
			// Recycled views take the angle from the model directly, without animating.
			_handle.setAngle(model._collapsed ? 0.0f : -180f);
		}

		@Override
		public void onAnimationStart(Animator animation) { }


		@Override
		public void onAnimationUpdate(ValueAnimator animation)
		{
			// The drawable is redrawn on each animation frame so the rotation stays visible while
			// the angle changes.
			_handle.invalidateSelf();
		}

		@Override
		public void onAnimationEnd(Animator animation)
		{
			// A cancelled animation also ends, so only the current animation clears the reference.
			if (_curHandleAnimation == animation)
				_curHandleAnimation = null;
		}

		@Override
		public void onAnimationCancel(Animator animation) { }

		@Override
		public void onAnimationRepeat(Animator animation) { }
	}

	/**
	 * Represents a section in the list
	 */
	private static class Bucket
	{
		int _buckedID;
		String _text;
		boolean _collapsed = false;
		/**
		 * Stays equal to _items.size(); collapse and expand shift positions by this value.
		 */
		int _itemCount;
		List<Integer> _items = null;

		public Bucket(int bucketID, int itemCount, String sectionName, List<Integer> items)
		{
			_buckedID = bucketID;
			_itemCount = itemCount;
			_text = sectionName;
			_items = items;
		}

		@Override
		public boolean equals(Object o)
		{
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			Bucket bucket = (Bucket) o;

			return _buckedID == bucket._buckedID;

		}

		@Override
		public int hashCode() {
			return _buckedID;
		}
	}
}

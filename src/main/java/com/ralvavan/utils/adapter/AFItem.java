package com.ralvavan.utils.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;

/**
 * Class to construct items for {@link AFGenAdapter}.
 * 
 * <p>The position of the item in the list is handle by the adapter. Use {@link #setItemPosition(ItemPosition, int)} to update the
 * {@link ItemPosition} in the list. Use {@link #getItemTypePosition()} to get the current position.
 * 
 
 */
public abstract class AFItem<T> extends LinearLayout implements AFIGenItem<T>
{

	/**
	 * Define the position in the list of the item.
	 */
	public enum ItemPosition
	{
		/**
		 * Means that the item is the first in the list.
		 */
		First, 
		/**
		 * Means that the item is the middle of the list.
		 */
		Middle, 
		/**
		 * Means that the item is the last of the list.
		 */
		Last, 
		/**
		 * Means that the item is a single item in the list.
		 */
		Alone
	};

	//position de l'item dans la liste
	private ItemPosition _itemPosition;
	//position de l'item dans le reel
	private int _itemReelPosition;

	//Background of the item
	private Drawable _firstItemBackground;
	/**
	 * A null Drawable means no background is set for that position, and the current background is
	 * kept.
	 */
	private Drawable _middleItemBackground;
	private Drawable _lastItemBackground;
	private Drawable _aloneItemBackground;

	public AFItem(Context context)
	{
		super(context);

		// Default is ItemPosition.Middle
		_itemPosition = ItemPosition.Middle;

		_firstItemBackground = null;
		_middleItemBackground = null;
		_lastItemBackground = null;
		_aloneItemBackground = null;
	}

	/**
	 * Get the background drawable associated with the current {@link ItemPosition}.
	 * @return The {@link Drawable} for background.
	 */
	private Drawable getBackgroundDrawable()
	{
		// Middle is the fallback here, while in the resource-based classes Alone is the fallback;
		// with a valid enum both map the same way.
		Drawable currentBackground = (_itemPosition == ItemPosition.First) ? _firstItemBackground :
				(_itemPosition == ItemPosition.Last) ? _lastItemBackground :
						(_itemPosition == ItemPosition.Alone) ? _aloneItemBackground : _middleItemBackground;
		return currentBackground;
	}

	/**
	 * Use it if the background differ depending of the position of the item in the reel. Using this method, the background
	 * of this {@link AFItem} is updated if needed.
	 * @param firstItemBackground The {@link Drawable} for the first background.
	 * @param middleItemBackground The {@link Drawable} for the middle background.
	 * @param lastItemBackground The {@link Drawable} for the last background.
	 * @param aloneItemBackground The {@link Drawable} for a single item alone background.
	 */
	public void setMultipleBackground(Drawable firstItemBackground, Drawable middleItemBackground, Drawable lastItemBackground, Drawable aloneItemBackground)
	{
		_firstItemBackground = firstItemBackground;
		_middleItemBackground = middleItemBackground;
		_lastItemBackground = lastItemBackground;
		_aloneItemBackground = aloneItemBackground;

		// Get background drawable for current position
		Drawable currentBackground = getBackgroundDrawable();

		// Update
		if (currentBackground != null)
			setBackgroundDrawable(currentBackground);
	}

	/**
	 * Get the current position type of this item in the list.
	 * @return The current {@link ItemPosition}.
	 */
	public ItemPosition getItemTypePosition()
	{
		return _itemPosition;
	}

	/**
	 * Get the position of this item in the reel.
	 * @return The position of this item in the reel.
	 */
	public int getItemReelPosition()
	{
		return _itemReelPosition;
	}

	/**
	 * Set the item position. Use this method if you have defined different backgrounds.
	 * @param itemPosition The position in the list of this item.
	 * @param reelPosition The position in the reel of this item.
	 */
	public void setItemPosition(ItemPosition itemPosition, int reelPosition)
	{
		// The drawable is set again only when the position type changes. A recycled view keeps its
		// background while its type stays the same.
		if (_itemPosition != itemPosition)
		{
			_itemPosition = itemPosition;

			Drawable currentBackground = getBackgroundDrawable();

			// Update
			if (currentBackground != null)
				setBackgroundDrawable(currentBackground);
		}
		// The index is updated on every bind, even when the type is unchanged.
		_itemReelPosition = reelPosition;
	}

}

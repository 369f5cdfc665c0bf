package com.ralvavan.utils.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Class to construct items for {@link AFGenGridAdapter}.
 * 
 * <p>The position of the item in the list is handle by the adapter. Use {@link #setItemPosition(ItemPosition, int)} to update the
 * {@link ItemPosition} in the list. Use {@link #getItemTypePosition()} to get the current position.
 * 
 * 
 */
public abstract class AFGridItem<T> extends LinearLayout
{

	/**
	 * Define the position in the list of the item.
	 */
	public enum ItemPosition
	{
		/**
		 * Means that the item is the first in the list.
		 */
		First, /**
		 * Means that the item is the middle of the list.
		 */
		Middle, /**
		 * Means that the item is the last of the list.
		 */
		Last, /**
		 * Means that the item is a single item in the list.
		 */
		Alone
	};

	/**
	 * Callback for a click on a column of a grid item.
	 */
	public interface OnGridItemClickListener
	{
		/**
		 * Called when an item in the grid item has been clicked.
		 * @param v The {@link AFGridItem}
		 * @param itemReelPosition The position in the reel
		 * @param column The column clicked
		 */
		void onGridItemClick(View v, int itemReelPosition, int column);
	}

	//position de l'item dans la liste
	private ItemPosition _itemPosition;
	//position de l'item dans le reel
	private int _itemReelPosition;

	//ressource de l'image si plusieurs fond pour l'item
	private int _resTopBackgroundItem;
	/**
	 * Each field holds a resource ID, where -1 means none is set and the background is left
	 * unchanged.
	 */
	private int _resMiddleBackgroundItem;
	private int _resBottomBackgroundItem;
	private int _resAloneBackgroundItem;

	//Gestionnaire de l'item
	private OnGridItemClickListener _onGridItemClickListener;

	/**
	 * Set by updateModel, this is 0 until the first update.
	 */
	private int _nbrColumns;

	public AFGridItem(Context context)
	{
		super(context);

		// Valeur par defaut à Middle
		_itemPosition = ItemPosition.Middle;
		// -1 is the "no resource" marker that getResBackground's callers check before calling
		// setBackgroundResource.
		_resTopBackgroundItem = -1;
		_resMiddleBackgroundItem = -1;
		_resBottomBackgroundItem = -1;
		_resAloneBackgroundItem = -1;
	}

	/**
	 * Get the background resource ID associated with the current {@link ItemPosition}.
	 * @return The resource ID for background drawable.
	 */
	protected int getResBackground()
	{
		// Any position other than First, Last or Middle, that is Alone, falls through to the alone
		// resource.
		int currentResId = (_itemPosition == ItemPosition.First) ? _resTopBackgroundItem :
				(_itemPosition == ItemPosition.Last) ? _resBottomBackgroundItem :
						(_itemPosition == ItemPosition.Middle) ? _resMiddleBackgroundItem : _resAloneBackgroundItem;
		return currentResId;
	}

	/**
	 * Use it if the background differ depending of the position of the item in the reel. Using this method, the background
	 * of this {@link AFGridItem} is updated if needed.
	 * @param firstItemBackground The resource ID for the first background.
	 * @param middleItemBackground The resource ID for the middle background.
	 * @param lastItemBackground The resource ID for the last background.
	 * @param aloneItemBackground The resource ID for a single item alone background.
	 */
	public void setMultipleBackground(int firstItemBackground, int middleItemBackground, int lastItemBackground, int aloneItemBackground)
	{
		_resTopBackgroundItem = firstItemBackground;
		_resMiddleBackgroundItem = middleItemBackground;
		_resBottomBackgroundItem = lastItemBackground;
		_resAloneBackgroundItem = aloneItemBackground;

		int resCurrentBackground = getResBackground();
		// Only the current position's resource is applied; the others are used when the position
		// changes.
		if (resCurrentBackground != -1)
		{
			setBackgroundResource(resCurrentBackground);
		}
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
	 * Set the {@link ItemPosition} to this instance of {@link AFGridItem}. Use this method if you have defined different
	 * resources ID. See {@link #setMultipleBackground(int, int, int, int)}.
	 * @param itemPosition The new position for this {@link AFGridItem}.
	 * @param reelPosition The new position of this {@link AFGridItem} in the whole reel. 
	 */
	public void setItemPosition(ItemPosition itemPosition, int reelPosition)
	{
		// The background is reset only when the position type changes, so rebinding a row with the
		// same type does not reload it.
		if (_itemPosition != itemPosition)
		{
			_itemPosition = itemPosition;

			int resCurrentBackground = getResBackground();
			if (resCurrentBackground != -1)
			{
				setBackgroundResource(resCurrentBackground);
			}
		}
		// Stored on every call, even when the type is unchanged, because recycled rows move to new
		// indices.
		_itemReelPosition = reelPosition;
	}

	/**
	 * <p>update all the column.
	 * @param models
	 */
	public void updateModel(List<T> models)
	{
		// The column count follows the list length on each update, so rows may differ in width,
		// and an empty list gives zero columns.
		_nbrColumns = models.size();

		// Prepare the columns
		prepareColumns(_nbrColumns);

		// Update all the columns by calling the inherited method {@link #updateColumnModel(Object, int, int)}
		for(int i = 0; i < _nbrColumns ; i++)
		{
			updateColumnModel(models.get(i), i, _nbrColumns);
		}
	}
	
	/**
	 * Provide method to prepare the view containing the number of columns.
	 * @param nbrColumns The number of columns to display.
	 */
	public abstract void prepareColumns(int nbrColumns);
	
	/**
	 * <p>update the model of the column
	 * @param model The model to apply to the column.
	 * @param columnPosition The column position.
	 * @param nbrColumns The number of columns, see {@link #prepareColumns(int)}.
	 */
	public abstract void updateColumnModel(T model, int columnPosition, int nbrColumns);

	public int getNbrColumns()
	{
		return _nbrColumns;
	}

	/**
	 * Register a callback to be invoked when a column of this item is clicked.
	 * @param onClickListener The callback that will run.
	 */
	public void setOnGridItemClickListener(OnGridItemClickListener onClickListener)
	{
		_onGridItemClickListener = onClickListener;
	}

	/**
	 * Get the registered click callback.
	 * @return The current {@link OnGridItemClickListener}.
	 */
	public OnGridItemClickListener getOnItemClickListener()
	{
		return _onGridItemClickListener;
	}

	/**
	 * Call the {@link OnGridItemClickListener} method
	 * @param position The position passed to the listener.
	 * @param column The column where the click comes from.
	 */
	public void performOnItemClick(int position, int column)
	{
		// A click with no listener registered is ignored.
		if (_onGridItemClickListener != null)
			_onGridItemClickListener.onGridItemClick(this, position, column);
	}

}

package com.ralvavan.utils.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * Type of {@link AFGenAdapter} that permit to add separator in items.
 * 
 *
 */
public class AFGenSeparatorAdapter<T> extends AFGenAdapter<T> {

	/**
	 * Positions are indices into _dataItems; duplicates may be added, and removeSeparator takes
	 * out only one copy.
	 */
	private ArrayList<Integer> _separatorPositions = new ArrayList<Integer>();

	/**
	 * Constructor.
	 * 
	 * @param c
	 *            The context.
	 * @param dataItems
	 *            The list of items to represent.
	 * @param classItem
	 *            The class item, {@link AFItem}, {@link AFItemOptimized} or {@link AFIGenItem}.
	 */
	public AFGenSeparatorAdapter(Context c, List<T> dataItems, Class<?> classItem) {
		super(c, dataItems, classItem);
	}

	/**
	 * Mark a position as a separator.
	 * 
	 * @param pos
	 *            The position.
	 */
	public void addSeparator(int pos) {
		_separatorPositions.add(pos);
	}

	/**
	 * Remove the separator at a position, if there is one.
	 * 
	 * @param pos
	 *            The position.
	 */
	public void removeSeparator(Integer pos) {
		// The Integer parameter makes this call List.remove(Object), which removes by value; an
		// int argument would remove by index.
		_separatorPositions.remove(pos);
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false tells the list to ask isEnabled for each row, so separator rows cannot
		// be clicked.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !_separatorPositions.contains(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		// Unlike the base class, recycled views are reused without an isHandled check.
		if (convertView == null) {
			// Get constructor from class type
			try {
				// Construct object
				Constructor<?> con = _classItem.getConstructor(Context.class);
				Object o = con.newInstance(_context);
				v = (View) o;
			} catch (Exception e) {
				Log.e("AFGenAdapter", "Error when creating item : " + e.getMessage());
			}
		}

		if (v instanceof AFItem) {
			// Sub class of AFItem
			@SuppressWarnings("unchecked")
			AFItem<T> itemView = (AFItem<T>) v;

			// Compute position of item
			if ((position == 0 || _separatorPositions.contains(position - 1))
					&& (position == getCount() - 1 || _separatorPositions.contains(position + 1)))
				itemView.setItemPosition(AFItem.ItemPosition.Alone, position);
			else if (position == 0 || _separatorPositions.contains(position - 1))
				itemView.setItemPosition(AFItem.ItemPosition.First, position);
			else if (position == getCount() - 1 || _separatorPositions.contains(position + 1))
				itemView.setItemPosition(AFItem.ItemPosition.Last, position);
			else
				itemView.setItemPosition(AFItem.ItemPosition.Middle, position);

			// Affectation des données
			itemView.updateModel(_dataItems.get(position));
		} else if (v instanceof AFItemOptimized) {
			@SuppressWarnings("unchecked")
			AFItemOptimized<T> itemView = (AFItemOptimized<T>) v;

			// Compute position of item
			if ((position == 0 || _separatorPositions.contains(position - 1))
					&& (position == getCount() - 1 || _separatorPositions.contains(position + 1)))
				itemView.setItemPosition(AFItemOptimized.ItemPosition.Alone, position);
			else if (position == 0 || _separatorPositions.contains(position - 1))
				itemView.setItemPosition(AFItemOptimized.ItemPosition.First, position);
			else if (position == getCount() - 1 || _separatorPositions.contains(position + 1))
				itemView.setItemPosition(AFItemOptimized.ItemPosition.Last, position);
			else
				itemView.setItemPosition(AFItemOptimized.ItemPosition.Middle, position);

			// Affectation des données
			itemView.updateModel(_dataItems.get(position));
		} else if (v instanceof AFIGenItem) {
			@SuppressWarnings("unchecked")
			AFIGenItem<T> itemView = (AFIGenItem<T>) v;
			// AFIGenItem views get no position, so separators have no effect on their look.
			itemView.updateModel(_dataItems.get(position));
		} else {
			// If construction failed, v is null and this line throws NullPointerException.
			throw new ClassFormatError(v.getClass().getName() + " is not supported in " + AFGenSeparatorAdapter.class.getSimpleName() + ".");
		}

		return v;
	}

}

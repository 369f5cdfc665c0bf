package com.ralvavan.utils.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.lang.reflect.Constructor;
import java.util.List;

/**
 * Class for item list of object.
 * 
 * <p>Use it like an normal adapter and for display object, it creates an instance of the desired children class
 * of {@link AFItem}, {@link AFIGenItem}, {@link AFItemOptimized} and able it with it {@link Context} and with its object. 
 * 
 *
 */
public class AFGenAdapter<T> extends BaseAdapter
{

	/**
	 * The {@link Context}.
	 */
	protected Context _context;

	/**
	 * The data items.
	 */
	protected List<T> _dataItems;

	/**
	 * The class item.
	 */
	protected Class<?> _classItem;

	/**
	 * Create a new {@link AFGenAdapter}.
	 * 
	 * @param c
	 *            The {@link Context}.
	 * @param dataItems
	 *            The list of data objects.
	 * @param classItem
	 *            The {@link Class} who extend {@link AFItem}, {@link AFIGenItem}
	 *            or {@link AFItemOptimized}.
	 */
	public AFGenAdapter(Context c, List<T> dataItems, Class<?> classItem)
	{
		_context = c;
		_dataItems = dataItems;
		_classItem = classItem;
	}

	@Override
	public int getCount()
	{
		return _dataItems.size();
	}

	@Override
	public Object getItem(int position)
	{
		return _dataItems.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;

		// A recycled view of an unsupported type is dropped so a fresh item is built instead of
		// failing the type checks below.
		if (convertView != null && !isHandled(convertView))
			convertView = null;

		// Any type check below that fails on a recycled view also fails on the fresh one, because
		// both come from _classItem.
		if (convertView == null)
		{
			// We need to create a new view
			v = initializeView(convertView);
		}
		
		// The order of these checks matters: AFItem and AFItemOptimized also implement AFIGenItem,
		// so they must be tested before the plain AFIGenItem branch or they would never get their
		// position set.
		if (v instanceof AFItem)
		{
			// It's sub class of AFItem
			@SuppressWarnings("unchecked")
			AFItem<T> itemView = (AFItem<T>) v;

			// Compute position of item
			if (position == 0 && position == getCount() - 1)
				itemView.setItemPosition(AFItem.ItemPosition.Alone, position);
			else if (position == 0)
				itemView.setItemPosition(AFItem.ItemPosition.First, position);
			else if (position == getCount() - 1)
				itemView.setItemPosition(AFItem.ItemPosition.Last, position);
			else
				itemView.setItemPosition(AFItem.ItemPosition.Middle, position);

			// Affectation des données
			itemView.updateModel(_dataItems.get(position));
		}
		else if (v instanceof AFItemOptimized)
		{
			@SuppressWarnings("unchecked")
			AFItemOptimized<T> itemView = (AFItemOptimized<T>) v;

			// Compute position of item
			if (position == 0 && position == getCount() - 1)
				itemView.setItemPosition(AFItemOptimized.ItemPosition.Alone, position);
			else if (position == 0)
				itemView.setItemPosition(AFItemOptimized.ItemPosition.First, position);
			else if (position == getCount() - 1)
				itemView.setItemPosition(AFItemOptimized.ItemPosition.Last, position);
			else
				itemView.setItemPosition(AFItemOptimized.ItemPosition.Middle, position);

			// Only this branch checks the index before reading the model; the other branches throw
			// on an out-of-range position.
			if (position > -1 && position < _dataItems.size())
				itemView.updateModel(_dataItems.get(position));
		}
		else if (v instanceof AFIGenItem)
		{
			@SuppressWarnings("unchecked")
			AFIGenItem<T> itemView = (AFIGenItem<T>) v;
			itemView.updateModel(_dataItems.get(position));
		}
		else
		{
			// If construction failed and no view was recycled, v is null here and this line throws
			// NullPointerException rather than ClassFormatError.
			throw new ClassFormatError(v.getClass().getName() + " is not supported in " + AFGenAdapter.class.getSimpleName() + ".");
		}

		return v;
	}

	/**
	 * Check if the view is handled in the {@link AFGenAdapter}.
	 * 
	 * @param v
	 *            The view.
	 * @return <code>True</code> if handled; <code>False</code> otherwise.
	 */
	private boolean isHandled(View v)
	{
		// Types handled:
		// - AFItem
		// - AFItemOptimized
		// - AFIGenItem

		if (v instanceof AFItem || v instanceof AFItemOptimized || v instanceof AFIGenItem)
			return true;

		return false;
	}


	/**
	 * Initialize a new instance of {@link View} from {@link #_classItem}.
	 * 
	 * @param convertView
	 *            The view returned if the new view cannot be created.
	 * @return The initialized {@link View}.
	 */
	protected View initializeView(View convertView)
	{
		// We need to create a new view
		View view = null;

		// Get constructor from class type
		try
		{
			// Construct object
			Constructor<?> con = _classItem.getConstructor(Context.class);
			// The item class must have a public constructor taking exactly one Context, or
			// getConstructor throws.
			Object o = con.newInstance(_context);
			view = (View) o;
		}
		catch (Exception e)
		{
			Log.e("AFGenAdapter", "Error when creating item : " + e);
			e.printStackTrace();
			// On failure the caller receives the view passed in, which is null whenever getView
			// asked for a new one.
			view = convertView;
		}

		return view;
	}

}

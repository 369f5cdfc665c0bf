/*
 * Adapts a list of rows, each itself a list of values, to grid row views whose class is given at
 * construction and instantiated by reflection. For each row, getView creates or reuses the view,
 * marks it first, middle, last or alone, hands it the shared click listener, then passes the row's
 * list so the view can fill one column per value.
 */
package com.ralvavan.utils.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.lang.reflect.Constructor;
import java.util.List;

/**
 * {@link AFGenGridAdapter} is an adapter for grid items representation.
 * Each {@link AFGridItem} represents a List of data items, one per column.
 * 
 *
 */
public class AFGenGridAdapter<T> extends BaseAdapter
{

	private Context _context;
	private List<List<T>> _dataItems;
	private Class<?> _classItem;
	/**
	 * Set on every row view in each getView call, so recycled rows always carry this listener.
	 */
	private AFGridItem.OnGridItemClickListener _onGridItemClickListener;

	public AFGenGridAdapter(Context c, List<List<T>> dataItems, Class<?> classItem, AFGridItem.OnGridItemClickListener listener)
	{
		_context = c;
		_dataItems = dataItems;
		_classItem = classItem;
		_onGridItemClickListener = listener;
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
		// The id is just the row index, so it changes whenever rows are inserted or removed before
		// it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;

		if (convertView == null)
		{
			// Get constructor from class type
			try
			{
				// Construct object
				Constructor<?> con = _classItem.getConstructor(Context.class);
				Object o = con.newInstance(_context);
				v = (View) o;
			}
			catch (Exception e)
			{
				Log.e("AFGenAdapter", "Error when creating item : " + e.getMessage());
			}
		}

		// With 3 rows, rows 0, 1 and 2 become First, Middle and Last; with 1 row, row 0 is Alone.
		if (v instanceof AFGridItem<?>)
		{
			@SuppressWarnings("unchecked")
			AFGridItem<T> itemView = (AFGridItem<T>) v;

			// Compute position of item
			if (position == 0 && position == getCount() - 1)
				itemView.setItemPosition(AFGridItem.ItemPosition.Alone, position);
			else if (position == 0)
				itemView.setItemPosition(AFGridItem.ItemPosition.First, position);
			else if (position == getCount() - 1)
				itemView.setItemPosition(AFGridItem.ItemPosition.Last, position);
			else
				itemView.setItemPosition(AFGridItem.ItemPosition.Middle, position);

			// Assignation du gestionnaire
			itemView.setOnGridItemClickListener(_onGridItemClickListener);

			// Affectation des données
			itemView.updateModel(_dataItems.get(position));
		}
		else
		{
			// A recycled convertView is not type-checked before reuse, so any non-grid view passed
			// in ends here.
			throw new ClassFormatError(v.getClass().getName() + " is not supported in " + AFGenGridAdapter.class.getSimpleName() + ".");
		}
		
		return v;
	}

}

/*
 * Builds ViewPager pages from a list: for each position it creates a view of the configured class
 * through its Context constructor, adds it to the pager, and hands it the matching item through
 * PagerItemListener.updateModel. The page view itself is the page key, so destroyItem and
 * isViewFromObject work on that view directly.
 */
package com.ralvavan.utils.widgets.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;
import java.util.List;

/**
 * Generic adapter which is a Adapter made to configure automatically the view with the data
 * 
 * @param <T>
 *            data type
 */
@SuppressWarnings("rawtypes")
public class GenPagerAdapter<T> extends PagerAdapter {

	protected Context _context;
	protected List<T> _dataItems;
	protected Class<?> _classItem;

	public GenPagerAdapter(Context context, List<T> dataItems, Class<?> classItem) {
		_context = context;
		_dataItems = dataItems;
		_classItem = classItem;
	}

	@Override
	public int getItemPosition(Object object) {
		// Reporting every page as gone makes the pager destroy and rebuild its pages after
		// notifyDataSetChanged, so changed data is shown.
		return POSITION_NONE;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object instantiateItem(ViewGroup collection, int position) {
		View view = null;
		T item = _dataItems.get(position);

		try {
			// The item class needs a public constructor taking only a Context; any failure is
			// logged and null is returned without adding a page.
			Constructor constructor = _classItem.getConstructor(new Class[] { Context.class });
			view = (View) constructor.newInstance(_context);
		} catch (Exception e) {
			Log.e("AFGenAdapter", "Error when creating item : " + e);
			e.printStackTrace();
		}

		if (view != null) {
			view.setTag(position);

			((ViewPager) collection).addView(view);

			updateModel(view, item);
		}
		return view;
	}

	@SuppressWarnings("unchecked")
	private void updateModel(View view, T item) {

		if (view instanceof PagerItemListener) {
			PagerItemListener<T> itemView = (PagerItemListener<T>) view;
			itemView.updateModel(item);
		}

		else {
			throw new ClassFormatError(view.getClass().getName() + " is not supported in GenPagerAdapter.");
		}

	}

	@Override
	public void destroyItem(ViewGroup collection, int position, Object view) {
		((ViewPager) collection).removeView((View) view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getCount() {
		return _dataItems.size();
	}
}

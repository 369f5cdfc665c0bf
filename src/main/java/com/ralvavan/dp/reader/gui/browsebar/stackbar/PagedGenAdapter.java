/*
 * Adapter that, after the base adapter returns a row view, hands the StackBar controller to each
 * PagedArticleItem, so every shown article row gets its pager offset, its click target and its
 * event-well registration.
 */
package com.ralvavan.dp.reader.gui.browsebar.stackbar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.utils.adapter.AFGenAdapter;

import java.util.List;

public class PagedGenAdapter<T> extends AFGenAdapter<T> {

	private StackBar _controller;

	public PagedGenAdapter(Context c, List<T> dataItems, Class<?> classItem, StackBar controller) {
		super(c, dataItems, classItem);
		_controller = controller;
	}

	private PagedGenAdapter(Context c, List<T> dataItems, Class<?> classItem) {
		super(c, dataItems, classItem);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);

		if (v instanceof PagedArticleItem) ((PagedArticleItem) v).setStackBarController(_controller);

		return v;
	}
}

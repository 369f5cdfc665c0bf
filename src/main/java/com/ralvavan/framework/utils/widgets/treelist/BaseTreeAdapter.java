package com.ralvavan.framework.utils.widgets.treelist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A tree level bound to a list of items; subclasses make the child adapters and the row views.
 */
public abstract class BaseTreeAdapter<T> implements ITreeAdapter {

    protected final Context _context;
    protected final List<T> _boundItems;
    /**
     * How deep this level is: 0 for the root, one more for each level below.
     */
    protected final int _depth;

    public BaseTreeAdapter(Context context, List<T> items, int depth) {
        _context = context;
        _boundItems = items;
        _depth = depth;
    }

    /**
     * Makes the adapter of the children of the item at position.
     */
    public abstract BaseTreeAdapter<T> abstractGetChildAdapter(int position, int depth);

    public abstract View abstractGetView(int absolutePosition, int position, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        // A null item list is shown as an empty level.
        return _boundItems != null ? _boundItems.size() : 0;
    }

    @Override
    public T getItem(int position) {
        return _boundItems.get(position);
    }

    @Override
    public ITreeAdapter getChildAdapter(int position) {
        // A new child adapter is made on every call, one level deeper than this one.
        BaseTreeAdapter<T> child = abstractGetChildAdapter(position, _depth + 1);
        // An empty child adapter counts as no children. TreeGlueAdapter then neither adds rows nor
        // marks the item expanded.
        return child != null && child.getCount() > 0 ? child : null;
    }

    @Override
    public View getView(int absolutePosition, int position, View convertView, ViewGroup parent) {
        return abstractGetView(absolutePosition, position, convertView, parent);
    }
}

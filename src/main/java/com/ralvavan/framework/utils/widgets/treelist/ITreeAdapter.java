package com.ralvavan.framework.utils.widgets.treelist;

import android.view.View;
import android.view.ViewGroup;

/**
 * One level of a tree shown by a {@link TreeListView}: its items, the views showing them and, for each
 * item, the adapter of its children.
 */
public interface ITreeAdapter {

    /**
     * TreeGlueAdapter reads this when the level is shown and makes one row per item then.
     */
    int getCount();

    /**
     * position is the index within this level, not the row in the list.
     */
    Object getItem(int position);

    /**
     * @return the adapter of the item's children, or null when it has none
     */
    ITreeAdapter getChildAdapter(int position);

    /**
     * @param absolutePosition the row in the whole list
     * @param position         the item in this adapter
     */
    View getView(int absolutePosition, int position, View convertView, ViewGroup parent);
}

package com.ralvavan.dp.kioskwidgets.clippings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Adapter to display a set of {@link ClippingFile} in a list
 * 
 */
public class ClippingAdapter extends BaseAdapter
{    
    /**
     * Called once for each newly created item view, before its first model update. Recycled views
     * are not passed again.
     */
    public interface OnInitClippingItemListener
    {
        
        void onInitClippingItem(ClippingFileItem item);
        
    }

    protected List<ClippingFile> _documentsData = new ArrayList<ClippingFile>();
    protected Context _context;
    protected int _width, _height;
    /**
     * Must be set before the list asks for views, because getView calls it on every new item.
     */
    protected OnInitClippingItemListener _onInitClippingItemListener;

    /**
     * Public constructor, setup item size
     * 
     * @param context
     *            - Context that should be used to create views
     * @param itemWidth
     *            - item width in pixels
     * @param itemHeight
     *            - item height in pixels
     */
    public ClippingAdapter(Context context, int itemWidth, int itemHeight)
    {
        super();
        _context = context;
        _width = itemWidth;
        _height = itemHeight;
    }

    @Override
    public int getCount()
    {
        return _documentsData.size();
    }

    @Override
    public boolean hasStableIds()
    {
        // Ids are the item's hashCode, so items with equal hash codes share an id.
        return true;
    }

    @Override
    public Object getItem(int position)
    {
        return _documentsData.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return getItem(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = new ClippingFileItem(_context);
            // Item size is read only when a view is created. setWidth and setHeight affect only
            // views created afterwards.
            convertView.setLayoutParams(new AbsListView.LayoutParams(_width, _height));
            _onInitClippingItemListener.onInitClippingItem((ClippingFileItem)convertView);
        }
        ((ClippingFileItem) convertView).updateModel(_documentsData.get(position));
        return convertView;
    }

    /**
     * Remove an item from the view data.
     * 
     * @param position
     *            - item to remove
     * @param fromCacheOnly
     *            - set to true if you do not want to remove it from view data
     */
    public void remove(int position, boolean fromCacheOnly)
    {
        ClippingFile removed = (ClippingFile) getItem(position);
        if (!fromCacheOnly)
        {
            // Does not call notifyDataSetChanged; the caller must.
            _documentsData.remove(position);
        }
    }

    /**
     * Collect a set of items from the list and remove them from the view data.
     * 
     * @param positions
     *            - list of positions to remove
     * @param fromCacheOnly
     *            - set to true if you do not want to remove them from view data
     */
    public List<ClippingFile> removeRange(List<Integer> positions, boolean fromCacheOnly)
    {
        // Retrieve files & remove from the adapter
        List<ClippingFile> removed = new ArrayList<ClippingFile>();
        // All items are collected before any removal, so the positions still refer to the original
        // order.
        for (int pos : positions)
        {
            removed.add((ClippingFile) getItem(pos));
        }
        if (!fromCacheOnly)
        {
            // removeAll drops every element equal to a collected one, including duplicates
            // elsewhere in the list. No change notification is sent.
            _documentsData.removeAll(removed);
        }
        return removed;
    }

    public void sort(Comparator<ClippingFile> comparator)
    {
        Collections.sort(_documentsData, comparator);
        notifyDataSetChanged();
    }

    public void addData(List<ClippingFile> data)
    {
        _documentsData.addAll(data);
        notifyDataSetChanged();
    }

    public void updateData(List<ClippingFile> data)
    {
        // The list is kept by reference, so later addData or sort calls modify the caller's list.
        _documentsData = data;
        notifyDataSetChanged();
    }

    public void setWidth(int width)
    {
        _width = width;
    }

    public void setHeight(int height)
    {
        _height = height;
    }

    public OnInitClippingItemListener getOnInitClippingItemListener()
    {
        return _onInitClippingItemListener;
    }

    public void setOnInitClippingItemListener(OnInitClippingItemListener onInitClippingItemListener)
    {
        this._onInitClippingItemListener = onInitClippingItemListener;
    }
}

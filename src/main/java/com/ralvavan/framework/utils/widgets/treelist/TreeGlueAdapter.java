package com.ralvavan.framework.utils.widgets.treelist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a tree as a flat list: the root items, each expanded item followed by its children, and so on.
 */
public class TreeGlueAdapter extends BaseAdapter {

    /**
     * One shown row: the item at _position of _adapter. _expanded is true while the rows of its
     * children follow it.
     */
    private static class Row {
        final ITreeAdapter _adapter;
        final int _position;
        final int _depth;
        boolean _expanded;

        Row(ITreeAdapter adapter, int position, int depth) {
            _adapter = adapter;
            _position = position;
            _depth = depth;
        }
    }

    private final List<Row> _rows = new ArrayList<>();

    public TreeGlueAdapter(ITreeAdapter root) {
        addRows(0, root, 0);
    }

    /**
     * Inserts one collapsed row per item, in order, from index on, and returns how many were
     * inserted. Deeper levels are not added.
     */
    private int addRows(int index, ITreeAdapter adapter, int depth) {
        for (int i = 0; i < adapter.getCount(); i++) {
            _rows.add(index + i, new Row(adapter, i, depth));
        }
        return adapter.getCount();
    }

    public boolean isExpanded(int position) {
        return _rows.get(position)._expanded;
    }

    /**
     * Expands a collapsed item with children, or collapses an expanded one with all rows below it.
     *
     * @return the number of rows shown after position (expanded) or hidden (collapsed); 0 for an item
     * without children
     */
    public int toggle(int position) {
        Row row = _rows.get(position);
        // This is fetched on every toggle, though only an expansion uses it.
        ITreeAdapter children = row._adapter.getChildAdapter(row._position);
        int count = 0;
        if (row._expanded) {
            // The rows after an item that are deeper than it are its descendants. The first row at
            // the same depth or shallower ends them. Collapsing a root with two children, one of
            // them expanded with three rows, removes 5 rows.
            while (position + 1 < _rows.size() && _rows.get(position + 1)._depth > row._depth) {
                _rows.remove(position + 1);
                count++;
            }
            row._expanded = false;
        } else if (children != null) {
            count = addRows(position + 1, children, row._depth + 1);
            row._expanded = true;
        }
        // An item without children changes nothing, so no refresh is sent.
        if (count > 0) {
            notifyDataSetChanged();
        }
        return count;
    }

    @Override
    public int getCount() {
        return _rows.size();
    }

    @Override
    public Object getItem(int position) {
        Row row = _rows.get(position);
        return row._adapter.getItem(row._position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row index, so it shifts for every row below an item that expands or
        // collapses.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Row row = _rows.get(position);
        return row._adapter.getView(position, row._position, convertView, parent);
    }
}

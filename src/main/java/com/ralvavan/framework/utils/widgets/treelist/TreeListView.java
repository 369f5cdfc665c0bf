package com.ralvavan.framework.utils.widgets.treelist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list showing a tree: touching an item with children expands or collapses it, then the item click
 * listener is called as usual. {@link #getAdapter()} is the {@link TreeGlueAdapter} over the tree.
 */
public class TreeListView extends ListView {

    public TreeListView(Context context) {
        super(context);
    }

    public TreeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTreeAdapter(ITreeAdapter adapter) {
        // A null tree clears the list.
        setAdapter(adapter != null ? new TreeGlueAdapter(adapter) : null);
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof TreeGlueAdapter) {
            // Read before toggle, which flips the state.
            boolean expanding = !((TreeGlueAdapter) adapter).isExpanded(position);
            // Rows are added or removed only after position, so position and view still name the
            // clicked item for the listener.
            int count = ((TreeGlueAdapter) adapter).toggle(position);
            if (count > 0) {
                onToggled(position, count, expanding);
            }
        }
        // The click listener is called for every item, with or without children.
        return super.performItemClick(view, position, id);
    }

    /**
     * Called after count rows below position were shown (expanding) or hidden.
     */
    protected void onToggled(int position, int count, boolean expanding) {
    }
}

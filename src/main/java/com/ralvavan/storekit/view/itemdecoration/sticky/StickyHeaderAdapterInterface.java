package com.ralvavan.storekit.view.itemdecoration.sticky;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Adapter contract used by StickyHeaderDecoration. Items whose getHeaderId values match, compared
 * ignoring case, are treated as one section; a null id means no header.
 */
public interface StickyHeaderAdapterInterface<T extends RecyclerView.ViewHolder> {
    /**
     * This method gets called by {@link com.ralvavan.storekit.view.itemdecoration.sticky.StickyHeaderDecoration}
     * to fetch the id of the header, often called the section, that this
     * {@code position} is positioned under. Note that this
     * needs not be the top view of the group, but a header id should be returned for every
     * item in every group.
     *
     * @param position the adapter position to find the section for
     * @return the id of the header/section for the current position.
     */
    String getHeaderId(int position);

    /**
     * Creates a new header ViewHolder.
     * @param parent
     * The ViewGroup into which the new View will be added after it is bound to
     * an adapter position.
     * @param position
     *
     * @return A new ViewHolder that holds a View of the given view type.
     */
    T onCreateHeaderViewHolder(ViewGroup parent, int position);

    /**
     * Binds the data of the {@code holder} to the view.
     * @param holder
     * The ViewHolder which should be updated to represent the contents of the
     *        item at the given position in the data set.
     * @param position
     *        The position of the item within the adapter's data set.
     */
    void onBindHeaderViewHolder(T holder, int position);
}

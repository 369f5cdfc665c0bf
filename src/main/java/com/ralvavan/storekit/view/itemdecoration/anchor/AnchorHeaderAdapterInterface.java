package com.ralvavan.storekit.view.itemdecoration.anchor;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Adapter-side contract for AnchorItemDecoration. Items whose section is null are treated as
 * having no section.
 */
public interface AnchorHeaderAdapterInterface <T extends RecyclerView.ViewHolder>{

    /**
     * Get the section symbol
     *
     * @param position the position of the element in the list
     * @return the section of the element
     */
    String getSection(int position);

    /**
     * Get the top offset of the anchor
     *
     * @return the top offset to apply to the anchor
     */
    int getTopAnchorPosition();

    /**
     * Get the left offset of the anchor
     *
     * @return the left offset to apply to the anchor
     */
    int getLeftAnchorPosition();

    /**
     * onCreateViewHolder for AnchorItem
     * @param parent the parent of the RecyclerView
     * @param viewType the type of view to create
     * @return the ViewHolder to be created
     */
    T onCreateAnchorViewHolder(ViewGroup parent, int viewType);

    /**
     * Bind the data for this section
     * @param holder the ViewHolder
     * @param position the position attached to this ViewHolder
     */
    void onBindAnchorViewHolder(T holder, int position);

}

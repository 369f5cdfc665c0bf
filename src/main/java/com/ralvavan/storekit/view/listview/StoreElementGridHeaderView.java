/*
 * Grid variant of the list header view: it keeps the parent's data, adapter and shared view
 * caching, but lays cells out with a GridLayoutManager. The span count comes from a resource and
 * can be changed later through updateSpanCount. After inflation the RecyclerView is set to wrap
 * its content height, so the grid sizes itself to its rows.
 */
package com.ralvavan.storekit.view.listview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.ralvavan.kiosk.R;

public class StoreElementGridHeaderView extends StoreElementListHeaderView {

    public StoreElementGridHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (!isInEditMode()) {

            // using WRAP_CONTENT here for recyclerview height
            _builder.getRecyclerView().getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

        }
    }

    /*************************************************************************************************************************/
    /************************************************** OVERRIDE PART ********************************************************/
    /*************************************************************************************************************************/
    @Override
    public RecyclerView.LayoutManager buildLayoutManager() {
        // The initial span count is read from the storekit_detailview_category_grid_span integer
        // resource.
        return new GridLayoutManager(getContext(), getContext().getResources().getInteger(R.integer.storekit_detailview_category_grid_span));
    }

    /**
     * Casts the builder's layout manager to GridLayoutManager, so this only works while that
     * manager is the one built by buildLayoutManager.
     */
    public void updateSpanCount(int newSpanCount) {
        ((GridLayoutManager) _builder.getLayoutManager()).setSpanCount(newSpanCount);
    }
}

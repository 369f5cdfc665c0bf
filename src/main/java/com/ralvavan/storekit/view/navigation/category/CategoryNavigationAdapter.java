/*
 * Shows a list of Category items in a RecyclerView, each row bound to a CategoryNavigationItemView
 * inflated from a layout. setdata swaps the backing list and lets DiffUtil emit fine-grained
 * change events. Every row forwards clicks to the one listener given at construction. The list
 * starts empty, so nothing shows until setdata is called.
 */
package com.ralvavan.storekit.view.navigation.category;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.kiosk.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryNavigationAdapter extends RecyclerView.Adapter<CategoryNavigationAdapter.CategoryNavigationViewHolder>
{
    /**
     * Holds the very list instance last passed to setdata; the adapter makes no copy of it.
     */
    private List<Category> _dataset;
    private CategoryNavigationViewHolder.OnSeeSubCategoriesClickListener _onClickListener;

    public List<Category> getDataset() {
        return _dataset;
    }



    public CategoryNavigationAdapter(Context context, CategoryNavigationViewHolder.OnSeeSubCategoriesClickListener onClickListener)
    {
        _onClickListener = onClickListener;
        _dataset = new ArrayList<>();
    }

    /**
     * Diffs the current list against _newData by equals, then swaps the list in before
     * dispatching, because the notify calls lead RecyclerView to bind from _dataset and the new
     * items must already be there. Example: old [A,B] and new [B] give one removal at position 0.
     */
    public void setdata(final List<Category> _newData)
    {

        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffUtil.Callback()
        {
            @Override
            public int getOldListSize() {
                return _dataset.size();
            }

            @Override
            public int getNewListSize() {
                return _newData.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                return _newData.get(newItemPosition).equals(_dataset.get(oldItemPosition));
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                // Reporting every matched pair as unchanged means an item whose equals still holds
                // is never rebound, even if its other fields changed.
                return true;
            }
        });
        this._dataset = _newData;
        diffResult.dispatchUpdatesTo(this);
    }

    @Override
    public CategoryNavigationViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View t = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_navigation_layout,parent,false);
        return new CategoryNavigationViewHolder(t, _onClickListener);
    }

    /**
     * Assumes the inflated layout's root is a CategoryNavigationItemView; the cast fails for any
     * other root.
     */
    @Override
    public void onBindViewHolder(CategoryNavigationViewHolder holder, int position)
    {
        ((CategoryNavigationItemView)holder.itemView).updateModel(_dataset.get(position));
    }

    @Override
    public int getItemCount() {
        return _dataset.size();
    }

    public static class CategoryNavigationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public OnSeeSubCategoriesClickListener listener;

        /**
         * The listener may be null. The holder registers itself as the click handler of the whole
         * row, so a tap anywhere on the item reaches onClick.
         */
        public CategoryNavigationViewHolder(View itemView,@Nullable  OnSeeSubCategoriesClickListener listener) {
            super(itemView);
            this.listener = listener;
            itemView.setOnClickListener(this);
        }
        @Override
        public void onClick(View v) {
            // Passes the tapped row view rather than a position or a model object.
            if (listener != null) {
                listener.onCategoryClick(v);
            }
        }

        public interface OnSeeSubCategoriesClickListener
        {
            void onCategoryClick(View v);
        }
    }

}

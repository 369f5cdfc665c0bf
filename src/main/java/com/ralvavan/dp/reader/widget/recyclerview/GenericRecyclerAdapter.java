package com.ralvavan.dp.reader.widget.recyclerview;

import android.support.v7.util.SortedList;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

/**
 * GenericAdapter to handle get and set item to recyclerView
 * You need to implement sub-view to try to use the data.
 */
public class GenericRecyclerAdapter<T extends GenericItem>  extends RecyclerView.Adapter {

    /**
     * viewType is the getType value of the item at that position.
     */
    public interface GenericAdapterFactory {
        GenericViewHolder onCreateGenericViewHolder(ViewGroup parent, int viewType);
    }

    /**
     * Every holder from the factory must be one of these, since onBindViewHolder casts to it.
     */
    public static class GenericViewHolder<V extends GenericItemView> extends RecyclerView.ViewHolder {


        protected V _genericItemView;

        public V getGenericItemView() {
            return _genericItemView;
        }

        public GenericViewHolder(V genericItemView) {
            super(genericItemView);
            _genericItemView = genericItemView;
        }
    }

    /**
     * Liste of items
     */
    public SortedList<T> _dataset;
    /**
     * Factory to create appropriate model
     */
    protected GenericAdapterFactory _factory;

    public GenericRecyclerAdapter(SortedList<T> dataset, GenericAdapterFactory factory) {
        _dataset = dataset;
        _factory = factory;
    }

    /**
     * Bind a ViewHolder with the current position
     * @param viewHolder
     * @param position
     */
    public void onBind(GenericViewHolder viewHolder, int position) {

        // Theme is applied before data, so updateView runs with the item's theme already set.
        viewHolder.getGenericItemView().updateViewColor(_dataset.get(position).getCustomViewTheme());
        viewHolder.getGenericItemView().updateView(_dataset.get(position).getData());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return _factory.onCreateGenericViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        onBind((GenericViewHolder) viewHolder, position);
    }

    @Override
    public int getItemViewType(int position) {
        return _dataset.get(position).getType();
    }

    /**
     * Get current object
     * @param position
     * @return
     */
    public T getItemAt(int position) {
        return _dataset.get(position);
    }

    @Override
    public int getItemCount() {
        return _dataset.size();
    }

    /**
     * Insert all newItems insider list
     *
     * @param newItems
     */
    public void addAllItems(List<T> newItems) {
        // The sorted list merges the whole batch in one pass instead of one insert per item.
        _dataset.addAll(newItems);
    }

    /**
     * Remove All items inside the current list
     *
     * @param removedItems
     */
    public void removeAllItems(List<T> removedItems) {
        // Groups the removals into one batch of callbacks; finally closes the batch even if a
        // removal throws.
        _dataset.beginBatchedUpdates();
        try {
            for (T item : removedItems) {
                _dataset.remove(item);
            }
        } finally {
            _dataset.endBatchedUpdates();
        }
    }

    /**
     * Add one item to adapter
     *
     * @param newItem
     */
    public void addItem(T newItem) {
        _dataset.add(newItem);
    }

    /**
     * Remove only one element from list
     * @param removedItem
     */
    public void removeItem(T removedItem) {
        _dataset.remove(removedItem);
    }

    /**
     * Remove only one element at position
     * @param position
     */
    public void removeItemAt(int position) {
        _dataset.removeItemAt(position);
    }

    /**
     * Update current item by adding it again to the sorted list
     *
     * @param updatedItem
     */
    public void updateItem(T updatedItem) {
        // The sorted list replaces an existing item it sees as the same, so an update is just an
        // add.
        _dataset.add(updatedItem);
    }
}

/*
 * Binds a list of store items to a RecyclerView by handing view creation to a pluggable factory
 * that is keyed on each item's type. getItemViewType reports the item's own type, and the factory
 * turns that type into a GenericViewHolder. onBind then pushes the item's data into the holder's
 * view through updateModel. The adapter keeps the caller's list by reference, so the caller must
 * notify the adapter after changing that list.
 */
package com.ralvavan.storekit.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.view.generic.StoreKitGenericItemInterface;

import java.util.List;

/**
 * All storekit adapter generic implementation
 */
public class StoreKitGenericAdapter extends RecyclerView.Adapter {

    /**
     * Supplies one holder per view type and decides which view is built for each type value.
     */
    private GenericAdapterFactory _factory;
    private List<? extends StoreKitItem> _dataset;

    public StoreKitGenericAdapter(List<? extends StoreKitItem> dataset, GenericAdapterFactory factory) {
        _dataset = dataset;
        _factory = factory;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The viewType passed in comes from getItemViewType, which is the item's getType().
        return _factory.onCreateGenericViewHolder(viewGroup, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The raw cast is unchecked, so a factory that returns any other holder class fails here
        // with a ClassCastException.
        onBind((GenericViewHolder) viewHolder, position);
    }

    public void onBind(GenericViewHolder viewHolder, int position) {
        StoreKitGenericItemInterface itemInterface = viewHolder.getGenericItemInterface();
        itemInterface.updateModel(_dataset.get(position).getData());
    }

    @Override
    public int getItemViewType(int position) {
        // For positions past the end of the list, the type falls back to the superclass default of
        // 0 instead of throwing.
        return position < _dataset.size() ? _dataset.get(position).getType() : super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return _dataset.size();
    }

    /**
     * Generic factory interface creating the view holder for a given view type
     */
    public interface GenericAdapterFactory {
        GenericViewHolder onCreateGenericViewHolder(ViewGroup parent, int viewType);
    }

    /**
     * Generic holder for all items stored in the {@link StoreKitGenericAdapter} 
     * 
     * @param <V> Item type
     */    
    public static class GenericViewHolder<V extends View & StoreKitGenericItemInterface> extends RecyclerView.ViewHolder {

        /**
         * Holds a single object that is both the View shown in the row and the interface that
         * receives model data.
         */
        protected V _genericItemView;

        public GenericViewHolder(V view) {
            super(view);
            _genericItemView = view;
        }

        /**
         * Exposes only the model-update side of the view, which is all that binding needs.
         */
        public StoreKitGenericItemInterface getGenericItemInterface() {
            return _genericItemView;
        }

    }

}

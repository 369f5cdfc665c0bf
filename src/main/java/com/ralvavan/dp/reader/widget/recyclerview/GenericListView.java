package com.ralvavan.dp.reader.widget.recyclerview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.util.SortedList;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.R;

import java.util.List;

/**
 * GenericListView can display information for all the object have the same type
 * If you want to use subtyping, please consider
 * {@code com.ralvavan.dp.reader.widget.recyclerview.GenericRecyclerAdapter}.
 *
 * This view includes a recyclerview with following properties:
 * - empty list: not handled
 * - a fixed size (override @recyclerviewHasFixSize to change)
 * - a layoutManager based on LinearLayoutManager
 */
public abstract class GenericListView<T extends GenericItem> extends FrameLayout {

    protected RecyclerView _recyclerView;
    protected RecyclerView.LayoutManager _layoutManager;
    protected GenericRecyclerAdapter _genericAdapter;

    public GenericListView(Context context) {
        this(context, null);
    }

    public GenericListView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public GenericListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Called from the constructor, so subclass overrides run before the subclass's own field
        // initializers.
        buildUI();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GenericListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        buildUI();
    }

    /**
     * Order matters: the layout manager is attached before setSpanSizeLookup so an override can
     * configure it, and the adapter is built from both abstract factories before being attached.
     */
    protected void buildUI() {
        LayoutInflater.from(getContext()).inflate(getCustomLayoutResource(), this, true);
        // Any custom layout must contain a RecyclerView with id recycler_view.
        _recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        _recyclerView.setHasFixedSize(recyclerviewHasFixSize());
        _layoutManager = buildLayoutManager();
        _recyclerView.setLayoutManager(_layoutManager);
        setSpanSizeLookup();
        _genericAdapter = new GenericRecyclerAdapter(initRecyclerViewSortedList(), initRecyclerViewAdapterFactory());
        _recyclerView.setAdapter(_genericAdapter);
        buildRecyclerViewLayoutParams();
    }

    /**
     * Get custom resource for layout
     * @return
     */
    protected int getCustomLayoutResource() {
        return R.layout.view_generic_list;
    }

    /**
     * True if RecylerView has Fixsize
     * @return
     */
    protected boolean recyclerviewHasFixSize() {
        return true;
    }

    /**
     * Create the layout manager used by the RecyclerView
     * @return
     */
    protected RecyclerView.LayoutManager buildLayoutManager() {
        return new LinearLayoutManager(getContext()) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };
    }

    /**
     * Method to override if you want to set the number of span for your element
     */
    protected void setSpanSizeLookup() {
    }

    /**
     * Override if you want to set specifics layout params to underlying RecyclerView
     */
    protected void buildRecyclerViewLayoutParams() {
    }

    /**
     * Override to handle the case where the underlying list is empty
     */
    protected void checkAndSetEmptyList() {
        //not handled for list
    }

    /**
     * Create view for each model
     *
     * @return
     */
    protected abstract GenericRecyclerAdapter.GenericAdapterFactory initRecyclerViewAdapterFactory();

    /**
     * Create a sortedList with some features
     * @return
     */
    protected abstract SortedList<T> initRecyclerViewSortedList();

    /**
     * Pause the current recycler adapter
     */
    public void pause() {
        // Detaching releases the rows; resume reattaches the same manager and adapter, so the
        // sorted list and its items are kept.
        _recyclerView.setLayoutManager(null);
        _recyclerView.setAdapter(null);
    }

    /**
     * Resume the current recycler adapter
     */
    public void resume() {
        _recyclerView.setLayoutManager(_layoutManager);
        _recyclerView.setAdapter(_genericAdapter);
    }

    /**
     * Add all new items to the current list
     *
     * @param newItems
     */
    public void addAllItems(List<T> newItems) {
        _genericAdapter.addAllItems(newItems);

        // Called after adds and single removals, but not after removeAllItems or updateItem.
        checkAndSetEmptyList();
    }

    /**
     * Remove items on the current listAdapter
     * @param removedItems
     */
    public void removeAllItems(List<T> removedItems) {
        _genericAdapter.removeAllItems(removedItems);
    }

    /**
     * Add only one element to view
     * @param newItem
     */
    public void addItem(T newItem) {
        _genericAdapter.addItem(newItem);

        checkAndSetEmptyList();
    }

    /**
     * Remove only one item
     * @param removedItem
     */
    public void removeItem(T removedItem) {
        _genericAdapter.removeItem(removedItem);

        checkAndSetEmptyList();
    }

    /**
     * Update the current item inside the list
     * @param updatedItem
     */
    public void updateItem(T updatedItem) {
        // Goes through the adapter's add, so the sorted list replaces a matching item instead of
        // inserting a second one.
        _genericAdapter.updateItem(updatedItem);
    }

    /**
     * Remove item at view position
     * @param itemView
     */
    public void removeItem(View itemView) {
        // The view must be a laid-out child of this list for its position to be valid.
        int position = _recyclerView.getChildLayoutPosition(itemView);
        _genericAdapter.removeItemAt(position);

        checkAndSetEmptyList();
    }
}

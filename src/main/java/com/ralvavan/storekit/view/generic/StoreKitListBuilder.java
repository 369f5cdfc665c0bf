/*
 * Assembles a RecyclerView list from a StoreKitListBuilderInterface. build inflates the layout,
 * finds recycler_view, and installs the layout manager and an adapter built over the builder's
 * live dataset list. Item updates go through RecyclerViewAdapterUtils and come back through an
 * observer that forwards them to the adapter. An empty-state placeholder, tagged with
 * BaseListNoContentItemView's simple name, is created on demand inside the content view, and its
 * visibility is kept opposite to that of the RecyclerView.
 */
package com.ralvavan.storekit.view.generic;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.view.recyclerview.RecyclerViewAdapterUtils;
import com.ralvavan.storekit.view.recyclerview.RecyclerViewVertical;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Instances come from buildUI, which calls build before returning; every other method assumes
 * build has run.
 */
public class StoreKitListBuilder<DataSet> {

    protected View _contentView;
    protected RecyclerView _recyclerView;
    protected List<DataSet> _dataset;
    protected List<DataSet> _tmpDataset;
    protected RecyclerView.Adapter _genericAdapter;
    protected RecyclerView.LayoutManager _layoutManager;

    public static <DS> StoreKitListBuilder<DS> buildUI(StoreKitListBuilderInterface<DS> listBuilder) {
        StoreKitListBuilder<DS> uiBuilder = new StoreKitListBuilder<>();
        uiBuilder.build(listBuilder);
        return uiBuilder;
    }

    protected void build(StoreKitListBuilderInterface<DataSet> listBuilderInterface) {
        _contentView = listBuilderInterface.inflateLayout();
        _recyclerView = (RecyclerView) _contentView.findViewById(R.id.recycler_view);

        _recyclerView.setHasFixedSize(true);

        // Both lists are CopyOnWriteArrayList, so iterating over them while they change does not
        // throw.
        _dataset = new CopyOnWriteArrayList<>();
        _tmpDataset = new CopyOnWriteArrayList<>();

        _layoutManager = listBuilderInterface.buildLayoutManager();
        _recyclerView.setLayoutManager(_layoutManager);

        // The adapter is handed the _dataset instance itself, so it sees later in-place changes to
        // that list.
        _genericAdapter = listBuilderInterface.buildAdapter(_dataset);

        _recyclerView.setAdapter(_genericAdapter);
    }

    public void updateItems(List<DataSet> newDataset) {
        final int fromPosition = 0;
        // The range covers the whole current list: for 5 items it runs from 0 to 5.
        final int toPosition = _dataset.size();

        // The utility receives the live list, the new items and _updateObserver; any notification
        // it raises on the observer reaches the adapter.
        RecyclerViewAdapterUtils.updateItems(_updateObserver, _dataset, newDataset, fromPosition, toPosition);
    }

    // Forwards the changes computed on the dataset to the adapter
    protected RecyclerView.AdapterDataObserver _updateObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            // A count of 1 uses the single-item notify call, and any other count uses the range
            // call.
            if (itemCount == 1) {
                _genericAdapter.notifyItemChanged(positionStart);
            } else {
                _genericAdapter.notifyItemRangeChanged(positionStart, itemCount);
            }
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            if (itemCount == 1) {
                _genericAdapter.notifyItemInserted(positionStart);
            } else {
                _genericAdapter.notifyItemRangeInserted(positionStart, itemCount);
            }
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            if (itemCount == 1) {
                _genericAdapter.notifyItemRemoved(positionStart);
            } else {
                _genericAdapter.notifyItemRangeRemoved(positionStart, itemCount);
            }
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // Only single-item moves are forwarded; a move reported with a larger count causes no
            // adapter notification.
            if (itemCount == 1) {
                _genericAdapter.notifyItemMoved(fromPosition, toPosition);
            }
        }
    };

    @Nullable
    public View updateNoContentView(@NonNull ConnectionError status) {
        // Wraps the status in a DTO that has no custom text.
        NoContentDTO data = new NoContentDTO(status);
        return updateNoContentView(data);
    }

    @Nullable
    public View updateNoContentView(@NonNull NoContentDTO data) {
        // The tag lookup finds a placeholder made by an earlier call, so at most one is added per
        // content view.
        View noContentView = _contentView.findViewWithTag(BaseListNoContentItemView.class.getSimpleName());
        // The placeholder is created and refreshed only while the list is empty; when items are
        // present, an existing placeholder is only hidden. Example: with 3 items and no earlier
        // placeholder, the method returns null and changes nothing.
        if (isEmpty()) {
            if (noContentView == null) {
                // The content view must be a ViewGroup and this layout's root a
                // BaseListNoContentItemView, or the casts fail.
                noContentView = LayoutInflater.from(_contentView.getContext()).inflate(R.layout.sk_no_content_centered, (ViewGroup) _contentView, false);
                noContentView.setTag(BaseListNoContentItemView.class.getSimpleName());
                ((ViewGroup) _contentView).addView(noContentView);
            }

            ((BaseListNoContentItemView) noContentView).updateModel(data);
        }
        if (noContentView != null) {
            // Placeholder and list are always shown opposite each other.
            noContentView.setVisibility(isEmpty() ? View.VISIBLE : View.GONE);
            getRecyclerView().setVisibility(!isEmpty() ? View.VISIBLE : View.GONE);
        }

        return noContentView;
    }

    public boolean isNoContentVisible() {
        View noContentView = _contentView.findViewWithTag(BaseListNoContentItemView.class.getSimpleName());
        // False when no placeholder has been created yet.
        return noContentView != null && noContentView.getVisibility() == View.VISIBLE;
    }

    public void resetNoContent() {
        View noContentView = _contentView.findViewWithTag(BaseListNoContentItemView.class.getSimpleName());
        if (noContentView != null) {
            noContentView.setVisibility(View.GONE);
        }
        // The list is made visible even when no placeholder exists.
        getRecyclerView().setVisibility(View.VISIBLE);
    }

    public boolean isEmpty() {
        // A null dataset counts as empty.
        return _dataset == null || _dataset.isEmpty();
    }

    public RecyclerView.Adapter getAdapter() {
        return _genericAdapter;
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return _layoutManager;
    }

    public RecyclerView getRecyclerView(){
        return _recyclerView;
    }

    public List<DataSet> getTmpDataset() {
        return _tmpDataset;
    }

    public void setTmpDataset(List<DataSet> tmpDataset) {
        _tmpDataset = tmpDataset;
    }

    public void setDataset(List<DataSet> dataset) {
        // Replaces only this builder's reference; the adapter was built from the list that was
        // held during build.
        _dataset = dataset;
    }

    public List<DataSet> getDataset() {
        return _dataset;
    }

    public void addAllDataset(List<DataSet> dataset) {
        // Appends to the live list without notifying the adapter.
        _dataset.addAll(dataset);
    }

    /**
     * Vertical preset; subclasses still provide buildAdapter.
     */
    public abstract static class BaseVerticalListBuilder<DataSet> implements StoreKitListBuilderInterface<DataSet> {
        private ViewGroup _rootViewGroup;

        public BaseVerticalListBuilder(ViewGroup rootViewGroup) {
            _rootViewGroup = rootViewGroup;
        }

        @Override
        public View inflateLayout() {
            // With attachToRoot true, inflate returns the root group itself, so the builder's
            // content view is _rootViewGroup and the placeholder is added there.
            return LayoutInflater.from(_rootViewGroup.getContext()).inflate(R.layout.view_generic_vertical_list, _rootViewGroup, true);
        }

        @Override
        public RecyclerView.LayoutManager buildLayoutManager() {
            return new LinearLayoutManager(_rootViewGroup.getContext(), LinearLayoutManager.VERTICAL, false);
        }
    }

    /**
     * Horizontal counterpart of the vertical preset; it also implements RecyclerViewVertical's
     * scrollable-element interface and always answers true.
     */
    public abstract static class BaseHorizontalListBuilder<DataSet> implements StoreKitListBuilderInterface<DataSet>, RecyclerViewVertical.HorizontalScrollableElementInterface {
        private ViewGroup _rootViewGroup;

        public BaseHorizontalListBuilder(ViewGroup rootViewGroup) {
            _rootViewGroup = rootViewGroup;
        }

        @Override
        public View inflateLayout() {
            return LayoutInflater.from(_rootViewGroup.getContext()).inflate(R.layout.view_generic_horizontal_list, _rootViewGroup, true);
        }

        @Override
        public RecyclerView.LayoutManager buildLayoutManager() {
            return new LinearLayoutManager(_rootViewGroup.getContext(), LinearLayoutManager.HORIZONTAL, false);
        }

        @Override
        public boolean isElementHorizontallyScrollable() {
            return true;
        }
    }

}

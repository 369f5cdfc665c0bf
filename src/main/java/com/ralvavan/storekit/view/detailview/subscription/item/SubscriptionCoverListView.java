/*
 * Shows a horizontal, scrollable row of cover images, one per cover ID string passed to
 * updateModel. The view acts as its own list builder interface: it passes itself to
 * StoreKitListBuilder.buildUI and supplies three pieces through that interface. Those are the
 * inflated layout, an adapter whose every row is a new SubscriptionCoverView, and a horizontal
 * LinearLayoutManager. updateModel replaces the builder's dataset and tells the adapter which
 * ranges changed.
 */
package com.ralvavan.storekit.view.detailview.subscription.item;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.adapter.StoreKitGenericAdapter;
import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.view.generic.StoreKitGenericItemInterface;
import com.ralvavan.storekit.view.generic.StoreKitListBuilder;
import com.ralvavan.storekit.view.generic.StoreKitListBuilderInterface;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionCoverListView extends LinearLayout implements
        StoreKitGenericItemInterface<List<String>>,
        StoreKitListBuilderInterface<StoreKitItem> {

    protected StoreKitListBuilder<StoreKitItem> _builder;
    private List<String> _model;

    public SubscriptionCoverListView(Context context) {
        super(context);
        buildUI();
    }

    public SubscriptionCoverListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildUI();
    }

    public SubscriptionCoverListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildUI();
    }

    @TargetApi(21)
    public SubscriptionCoverListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        buildUI();
    }

    protected void buildUI() {
        // Hands this view to the builder, which holds the dataset and adapter that updateModel
        // later reads back through _builder. updateModel therefore needs buildUI to have run
        // first, and every constructor calls it.
        _builder = StoreKitListBuilder.buildUI(this);
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void updateModel(List<String> model) {
        // A null list is ignored and the current covers stay; an empty list clears them all.
        if (model != null) {
            _model = model;
            // The size is read before clear() so the removal notice covers the old rows. For
            // example, 3 old covers and 2 new IDs give notifyItemRangeRemoved(0, 3) and then
            // notifyItemRangeInserted(0, 2).
            int currentNumberOfElements = _builder.getDataset().size();
            _builder.getDataset().clear();
            _builder.getAdapter().notifyItemRangeRemoved(0, currentNumberOfElements);
            List<StoreKitItem> items = new ArrayList<>();
            for (String coverID : _model) {
                // Each cover ID goes into the second constructor argument of StoreKitItem; the
                // other two arguments are null and 0.
                items.add(new StoreKitItem(null, coverID, 0));
            }
            _builder.getDataset().addAll(items);
            _builder.getAdapter().notifyItemRangeInserted(0, items.size());
        }
    }

    @Override
    public View inflateLayout() {
        // With attachToRoot set to true, the layout is added under this view and the returned root
        // is this view itself.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.subscription_cover_list_view, this, true);
        // setBackground exists from API 16 (Jelly Bean); older devices use the deprecated
        // setBackgroundDrawable with the same drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.setBackground(getResources().getDrawable(R.drawable.subscription_item_simple));
        } else {
            this.setBackgroundDrawable(getResources().getDrawable(R.drawable.subscription_item_simple));
        }
        this.setGravity(Gravity.CENTER);
        return rootView;
    }

    @Override
    public RecyclerView.Adapter buildAdapter(List<StoreKitItem> dataset) {
        return new StoreKitGenericAdapter(dataset,
                new StoreKitGenericAdapter.GenericAdapterFactory() {
                    @Override
                    public StoreKitGenericAdapter.GenericViewHolder onCreateGenericViewHolder(ViewGroup viewGroup,
                                                                                              int i) {
                        // The viewGroup and view type arguments are ignored; every holder wraps a
                        // new SubscriptionCoverView built from this view's context.
                        return new StoreKitGenericAdapter.GenericViewHolder<SubscriptionCoverView>(new
                                SubscriptionCoverView(getContext()));
                    }
                }
        );
    }

    @Override
    public RecyclerView.LayoutManager buildLayoutManager() {
        // Passing false keeps items laid out from start to end rather than reversed.
        return new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
    }

}

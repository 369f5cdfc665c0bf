/*
 * Shows a vertical list of subscription products, fetched either by title id or by a list of SKUs
 * through a subscription controller. Each fetch shows the loading indicator. The nested listener
 * then asks for the user's own subscriptions and ends in showProducts, which hides the indicator,
 * sorts the products by interval, builds one cell DTO per product and hands the items to the list
 * builder. The view implements the list builder interface by supplying the layout, adapter and
 * layout manager. _fromView is kept so that cells built later carry the same origin as cells built
 * before it was set.
 */
package com.ralvavan.storekit.view.detailview.subscription;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.adapter.StoreKitGenericAdapter;
import com.ralvavan.storekit.controller.implement.SubscriptionControllerImpl;
import com.ralvavan.storekit.controller.interfaces.subscription.SubscriptionControllerInterface;
import com.ralvavan.storekit.controller.listener.subscription.SubscriptionsListener;
import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.data.cellviewDTO.SubscriptionItemCellViewDTO;
import com.ralvavan.storekit.util.StoreKitViewUtil;
import com.ralvavan.storekit.view.detailview.subscription.item.SubscriptionItemView;
import com.ralvavan.storekit.view.detailview.subscription.utils.SubscriptionComparator;
import com.ralvavan.storekit.view.detailview.subscription.utils.SubscriptionComparatorType;
import com.ralvavan.storekit.view.generic.StoreKitListBuilder;
import com.ralvavan.storekit.view.generic.StoreKitListBuilderInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * List of the subscriptions on sale, for a title (by its id) or for a list of SKUs, sorted by
 * interval; the ones the user already has are marked subscribed.
 */
public class SubscriptionNewListView extends FrameLayout implements StoreKitListBuilderInterface<StoreKitItem> {

    private static final String TAG = "SubscriptionNewListView";

    protected StoreKitListBuilder<StoreKitItem> _builder;
    protected SubscriptionControllerInterface _controller;
    protected String _fromView;

    public SubscriptionNewListView(Context context) {
        super(context);
        buildUI();
    }

    public SubscriptionNewListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildUI();
    }

    public SubscriptionNewListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildUI();
    }

    /**
     * Returns early in the layout editor, which leaves _controller and _builder null; the update
     * methods and setFromView use both, so they only work at runtime.
     */
    protected void buildUI() {
        if (isInEditMode()) {
            return;
        }
        _controller = new SubscriptionControllerImpl(getContext());
        _builder = StoreKitListBuilder.buildUI(this);
    }

    /**
     * Shows the subscriptions of a title.
     */
    public void updateModel(String titleId) {
        // The indicator stays until showProducts hides it, whether on success or on either error
        // path of the listener.
        StoreKitViewUtil.setProgressBar(this, true);
        _controller.retrieveProductsFromTitleID(titleId, _subscriptionsListener);
    }

    /**
     * Shows the subscriptions of the given SKUs.
     */
    public void updateModel(List<String> skuList) {
        // A null list skips the controller and goes straight to an empty list with no subscribed
        // SKUs.
        if (skuList == null) {
            showProducts(null, new HashSet<String>());
            return;
        }
        StoreKitViewUtil.setProgressBar(this, true);
        _controller.retrieveSubscriptionsBySku(skuList, _subscriptionsListener);
    }

    /**
     * Name of the view the list was opened from, passed on to the purchase tracking.
     */
    public void setFromView(String fromView) {
        // Stored for the cells showProducts builds later, and also pushed into the DTOs already in
        // the dataset. Each item's data is cast to SubscriptionItemCellViewDTO, which holds
        // because showProducts only adds those.
        _fromView = fromView;
        for (StoreKitItem item : _builder.getDataset()) {
            ((SubscriptionItemCellViewDTO) item.getData()).setFromView(fromView);
        }
    }

    /**
     * Two requests run in sequence: products first, then the user's subscriptions. products is
     * final so the inner listener can reach it.
     */
    private final SubscriptionsListener _subscriptionsListener = new SubscriptionsListener() {
        @Override
        public void callback(String skuId, final List<Product> products) {
            // The user's own subscriptions mark the products already subscribed.
            _controller.retrieveAllUserSubscriptions(new SubscriptionsListener() {
                @Override
                public void callback(String skuId, List<Product> userProducts) {
                    Set<String> subscribedSkus = new HashSet<>();
                    if (userProducts != null) {
                        for (Product product : userProducts) {
                            // Collects the product ids the user already holds, which showProducts
                            // matches against each product's own id.
                            subscribedSkus.add(product.getSku().getProductId());
                        }
                    }
                    showProducts(products, subscribedSkus);
                }

                @Override
                public void error(String error) {
                    // If the user's subscriptions can't be read, the products still show, and none
                    // of them is marked subscribed.
                    showProducts(products, new HashSet<String>());
                }
            });
        }

        @Override
        public void error(String error) {
            // On failure the list is replaced by an empty one, so stale items don't remain on
            // screen.
            Log.w(TAG, "Subscriptions not retrieved: " + error);
            showProducts(null, new HashSet<String>());
        }
    };

    protected void showProducts(List<Product> products, Set<String> subscribedSkus) {
        StoreKitViewUtil.setProgressBar(this, false);
        List<StoreKitItem> items = new ArrayList<>();
        if (products != null) {
            // Sorts a copy, so the controller's list keeps its order.
            List<Product> sorted = new ArrayList<>(products);
            Collections.sort(sorted, new SubscriptionComparator(getContext(), SubscriptionComparatorType.INTERVAL));
            for (Product product : sorted) {
                SubscriptionItemCellViewDTO dto = new SubscriptionItemCellViewDTO(product);
                dto.setFromView(_fromView);
                // For example, if the user holds the SKU id of the second product, only that cell
                // is marked subscribed and disabled.
                dto.setSubscribed(subscribedSkus.contains(product.getSku().getProductId()));
                // SubscriptionItemView reads the product's own flag.
                product.setSubscribed(dto.isSubscribed());
                dto.setEnabled(!dto.isSubscribed());
                // The SKU id is the item's key in the dataset.
                items.add(new StoreKitItem<>(product.getSku().getProductId(), dto, 0));
            }
        }
        _builder.updateItems(items);
        // Empty lists, including those after an error, reach the no-content view with NO_ERROR.
        _builder.updateNoContentView(com.ralvavan.dp.connection.error.ConnectionError.NO_ERROR);
    }

    @Override
    public View inflateLayout() {
        return LayoutInflater.from(getContext()).inflate(R.layout.subscription_new_list_view, this, true);
    }

    @Override
    public RecyclerView.Adapter buildAdapter(List<StoreKitItem> dataset) {
        // Every row is a SubscriptionItemView inflated from subscription_item_view. The view-type
        // argument is not used, so all rows share one type.
        return new StoreKitGenericAdapter(dataset,
                new StoreKitGenericAdapter.GenericAdapterFactory() {
                    @Override
                    public StoreKitGenericAdapter.GenericViewHolder onCreateGenericViewHolder(ViewGroup viewGroup, int i) {
                        return new StoreKitGenericAdapter.GenericViewHolder<SubscriptionItemView>(
                                (SubscriptionItemView) LayoutInflater.from(getContext()).inflate(R.layout.subscription_item_view, viewGroup, false));
                    }
                });
    }

    @Override
    public RecyclerView.LayoutManager buildLayoutManager() {
        return new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
    }
}

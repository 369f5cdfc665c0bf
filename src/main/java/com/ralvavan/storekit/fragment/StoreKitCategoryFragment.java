/*
 * Shows one category's detail view and refreshes it when a subscription purchase succeeds. The
 * category id comes from the fragment arguments set by either newInstance overload. It is read in
 * onCreateView after the layout is inflated and the detail view is looked up, and update then
 * pushes it into that view. The subscription presentation is fetched in onCreate, and this
 * fragment is registered as its listener only between onResume and onPause.
 */
package com.ralvavan.storekit.fragment;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.kioskkit.listener.subscription.PurchaseCallbackType;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskwidgets.presentation.subscription.SubscriptionPresentationInterface;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.view.detailview.StoreKitCategoryDetailView;

import java.io.Serializable;

/**
 * {@link Fragment} subclass to handle category
 *
 */
public class StoreKitCategoryFragment extends Fragment implements SubscriptionPresentationInterface.SubscriptionPresentationListener, UpdateCallback {

    public static final String ARG_FRAGMENT_ITEM = "ARG_FRAGMENT_ITEM";
    public static final String ARG_FRAGMENT_ITEM_ID = "ARG_FRAGMENT_ITEM_ID";

    protected String _categoryId;
    protected StoreKitCategoryDetailView _categoryDetailView;
    protected SubscriptionPresentationInterface _subscriptionPresentation;


    /**
     * Stores both the serialized category and its id; onCreateView prefers the id of the
     * serialized Category when it is present.
     */
    public static StoreKitCategoryFragment newInstance(Category category) {
        StoreKitCategoryFragment fragment = new StoreKitCategoryFragment();
        Bundle args = new Bundle();
        args.putSerializable(StoreKitCategoryFragment.ARG_FRAGMENT_ITEM, category);
        args.putString(StoreKitCategoryFragment.ARG_FRAGMENT_ITEM_ID, category.getId());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores only the id, so onCreateView falls back to the ARG_FRAGMENT_ITEM_ID string.
     */
    public static StoreKitCategoryFragment newInstance(String categoryId) {
        StoreKitCategoryFragment fragment = new StoreKitCategoryFragment();
        Bundle args = new Bundle();
        args.putString(StoreKitCategoryFragment.ARG_FRAGMENT_ITEM_ID, categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _subscriptionPresentation = StoreKitApplication.getInstance().getKioskKitPresentationFactory().getSubscriptionPresentation();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Subclasses can swap the layout and the detail view id through getContentViewId and
        // getDetailViewId.
        View contentView = LayoutInflater.from(getActivity()).inflate(getContentViewId(), container, false);


        // The cast requires the view found under getDetailViewId to be a
        // StoreKitCategoryDetailView, otherwise it throws ClassCastException.
        _categoryDetailView = (StoreKitCategoryDetailView) contentView.findViewById(getDetailViewId());
        if (null != getArguments()) {
            Serializable categoryModel = getArguments().getSerializable(ARG_FRAGMENT_ITEM);
            String categoryId = getArguments().getString(ARG_FRAGMENT_ITEM_ID);
            // A Category under ARG_FRAGMENT_ITEM wins over the plain id string; with neither
            // present, _categoryId stays null and update does nothing.
            _categoryId = categoryModel instanceof Category ? ((Category) categoryModel).getId() : categoryId;
        }
        update();
        return contentView;
    }

    @Override
    public void update() {
        // A null or empty id skips the refresh, so the detail view keeps the model it already had.
        if (!TextUtils.isEmpty(_categoryId)) {
            _categoryDetailView.updateModel(_categoryId);
        }
    }

    @LayoutRes
    protected int getContentViewId() {
        return R.layout.fragment_storekit_detail_category;
    }

    @IdRes
    protected int getDetailViewId() {
        return R.id.fragment_detail_globalview;
    }

    @Override
    public void onResume() {
        super.onResume();
        _subscriptionPresentation.addListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removal here pairs with the registration in onResume, so callbacks are only received
        // while the fragment is resumed.
        _subscriptionPresentation.removeListener(this);
    }

    @Override
    public void onSubscribe(@Nullable Product product, @Nullable String titleId, @NonNull PurchaseCallbackType callStatus) {
        if (!TextUtils.isEmpty(_categoryId)) {
            // Only a SUCCESS status reloads the category, and product and titleId are ignored, so
            // any successful subscription refreshes this view; the null check covers a detail view
            // that was never set.
            if (null != _categoryDetailView && PurchaseCallbackType.SUCCESS.equals(callStatus)) {
                _categoryDetailView.updateModel(_categoryId);
            }
        }
    }
}

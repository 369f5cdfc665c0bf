/*
 * Shows one title's detail view inside a fragment and reloads it after a successful subscription
 * purchase. The factory methods put either a whole Title or just its id into the arguments, and
 * onCreateView turns them into _titleId before calling update(), which passes that id to the
 * detail view. The fragment listens to the subscription presentation only between onResume and
 * onPause, so onSubscribe runs only while the fragment is resumed. Subclasses can supply a
 * different layout and detail view id through the two overridable getters.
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
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.presentation.subscription.SubscriptionPresentationInterface;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.view.detailview.StoreKitTitleDetailView;

import java.io.Serializable;

public class StoreKitTitleFragment extends Fragment implements
    SubscriptionPresentationInterface.SubscriptionPresentationListener, UpdateCallback {

    public final static String ARG_FRAGMENT_ITEM = "ARG_FRAGMENT_ITEM";
    public final static String ARG_FRAGMENT_ITEM_ID = "ARG_FRAGMENT_ITEM_ID";

    protected String _titleId;
    protected StoreKitTitleDetailView _titleDetailView;
    protected SubscriptionPresentationInterface _subscriptionPresentation;

    /**
     * Stores both the Title and its id, so the fragment can resolve the id from either entry;
     * title must be non-null because getId() is called here.
     */
    public static StoreKitTitleFragment newInstance(Title title) {
        StoreKitTitleFragment fragment = new StoreKitTitleFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_FRAGMENT_ITEM, title);
        args.putString(ARG_FRAGMENT_ITEM_ID, title.getId());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores only the id; onCreateView then finds no Title under ARG_FRAGMENT_ITEM and falls back
     * to this string.
     */
    public static StoreKitTitleFragment newInstance(String titleId) {
        StoreKitTitleFragment fragment = new StoreKitTitleFragment();
        Bundle args = new Bundle();
        args.putString(ARG_FRAGMENT_ITEM_ID, titleId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched in onCreate so the presentation exists before onResume registers this fragment
        // as its listener.
        _subscriptionPresentation = StoreKitApplication.getInstance().getKioskKitPresentationFactory().getSubscriptionPresentation();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = LayoutInflater.from(getActivity()).inflate(getContentViewId(), container, false);
        // The layout must contain a StoreKitTitleDetailView under getDetailViewId(), because
        // update() and onSubscribe call it.
        _titleDetailView = (StoreKitTitleDetailView) contentView.findViewById(getDetailViewId());
        if (getArguments() != null) {
            Serializable item = getArguments().getSerializable(ARG_FRAGMENT_ITEM);
            String itemId = getArguments().getString(ARG_FRAGMENT_ITEM_ID);
            // A serialized Title takes precedence over the plain id; for example,
            // newInstance("42") leaves item null, the instanceof check fails, and _titleId becomes
            // "42".
            _titleId = item instanceof Title ? ((Title) item).getId() : itemId;
        }

        // Loads the model straight away so the first display already shows the title.
        update();
        return contentView;
    }

    @Override
    public void update() {
        // With no arguments, or an empty id, _titleId stays null or empty and nothing is loaded.
        if (!TextUtils.isEmpty(_titleId)) {
            _titleDetailView.updateModel(_titleId);
        }
    }

    /**
     * Overridable so a subclass can inflate another layout; it must still hold the detail view
     * named by getDetailViewId().
     */
    @LayoutRes
    protected int getContentViewId() {
        return R.layout.fragment_storekit_detail_title;
    }

    @IdRes
    protected int getDetailViewId() {
        return R.id.fragment_detail_globalview;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the removal in onPause so the presentation never keeps calling a paused
        // fragment.
        _subscriptionPresentation.addListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        _subscriptionPresentation.removeListener(this);
    }


    @Override
    public void onSubscribe(@Nullable Product subscription, @Nullable String titleID, @NonNull PurchaseCallbackType purchaseCallbackType) {
        // The detail view is null until onCreateView has run, so the check protects early
        // callbacks; only a SUCCESS result triggers a reload of the same title.
        if (!TextUtils.isEmpty(_titleId) && _titleDetailView != null) {
            if (PurchaseCallbackType.SUCCESS.equals(purchaseCallbackType)) {
                _titleDetailView.updateModel(_titleId);
            }
        }
    }
}

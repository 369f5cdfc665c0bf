/*
 * Shows a single issue through a StoreKitIssueDetailView, loading it by id in update() and
 * reloading it after any successful subscription, restoration or related notification. The issue
 * id comes from the fragment arguments, preferring the serialized Issue over the plain id string.
 * Read and buy deeplink flags are copied from the hosting activity's intent extras and exposed
 * through StoreKitDeeplinkListener, and the cancel methods clear both the field and the intent
 * extra. Subscription and restore listeners are registered in onResume and removed in onPause, and
 * a share action is added to the options menu when issue sharing is enabled.
 */
package com.ralvavan.storekit.fragment;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.listener.subscription.PurchaseCallbackType;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskwidgets.presentation.restore.RestorePresentationInterface;
import com.ralvavan.dp.kioskwidgets.presentation.subscription.SubscriptionPresentationInterface;
import com.ralvavan.framework.utils.graphics.drawable.DrawableUtils;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.listener.StoreKitDeeplinkListener;
import com.ralvavan.storekit.util.StoreKitViewUtil;
import com.ralvavan.storekit.view.detailview.StoreKitIssueDetailView;

import java.io.Serializable;

/**
 * Fragment used to display and manipulate an issue.
 */
public class StoreKitIssueFragment extends Fragment implements StoreKitDeeplinkListener, SubscriptionPresentationInterface.SubscriptionPresentationListener, SubscriptionPresentationInterface.SubscriptionConsumer,
        RestorePresentationInterface.RestorePresentationListener, RestorePresentationInterface.RestoreConsumer, UpdateCallback {

    /**
     * Extra argument for the ID of an issue.
     */
    public static final String ARG_FRAGMENT_ITEM_ID = "ARG_FRAGMENT_ITEM_ID";

    /**
     * Extra argument for the issue.
     */
    public static final String ARG_FRAGMENT_ITEM = "ARG_FRAGMENT_ITEM";
    protected StoreKitIssueDetailView _storeKitIssueDetailView;
    protected String _issueId;
    /**
     * True when the hosting activity's intent asked to buy this issue, until onBuyCanceled clears
     * it.
     */
    protected boolean _buyDeeplinkReceived;
    /**
     * True when the hosting activity's intent asked to read this issue, until onReadCanceled
     * clears it.
     */
    protected boolean _readDeeplinkReceived;

    protected SubscriptionPresentationInterface _subscriptionPresentation;
    protected RestorePresentationInterface _restorePresentation;

    /**
     * Create a new instance of the fragment with an issue as extra argument.
     *
     * @param issue The issue for this fragment.
     * @return The instance of {@link StoreKitIssueFragment} created.
     */
    public static StoreKitIssueFragment newInstance(Issue issue) {
        // The issue must not be null, since its id is read right away; both the object and its id
        // are stored.
        StoreKitIssueFragment fragment = new StoreKitIssueFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_FRAGMENT_ITEM, issue);
        args.putString(ARG_FRAGMENT_ITEM_ID, issue.getId());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Create a new instance of the fragment with an issue ID as extra argument.
     *
     * @param issueId The ID of the issue for this fragment.
     * @return The instance of {@link StoreKitIssueFragment} created.
     */
    public static StoreKitIssueFragment newInstance(String issueId) {
        StoreKitIssueFragment fragment = new StoreKitIssueFragment();
        Bundle args = new Bundle();
        args.putString(ARG_FRAGMENT_ITEM_ID, issueId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _subscriptionPresentation = StoreKitApplication.getInstance().getKioskKitPresentationFactory().getSubscriptionPresentation();
        _restorePresentation = StoreKitApplication.getInstance().getKioskKitPresentationFactory().getRestorePresentation();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Without this call onCreateOptionsMenu is never invoked and no share item appears.
        setHasOptionsMenu(true);

        // Inflates through the activity's context rather than the inflater that was passed in.
        LayoutInflater newInflater = LayoutInflater.from(getActivity());
        View contentView = newInflater.inflate(getContentViewId(), container, false);

        _storeKitIssueDetailView = (StoreKitIssueDetailView) contentView.findViewById(getStoreKitIssueDetailViewId());

        if (getArguments() != null) {
            Serializable item = getArguments().getSerializable(ARG_FRAGMENT_ITEM);
            String argIssueId = getArguments().getString(ARG_FRAGMENT_ITEM_ID);

            // The Issue object's id wins over the id string; without arguments _issueId stays null
            // and update() loads nothing.
            _issueId = item instanceof Issue ? ((Issue) item).getId() : argIssueId;
        }

        // Must follow the detail view lookup, since it may attach this fragment to that view as
        // its deeplink listener.
        addBehaviorToOnCreateView(contentView);

        update();

        return contentView;
    }

    /**
     * Both flags are reset on each view creation, and a missing extra reads as false; the listener
     * is attached only when the intent carries extras.
     */
    protected void addBehaviorToOnCreateView(View contentView) {
        //Manage read/buy deeplinks by implementing StoreKitDeeplinkListener
        _readDeeplinkReceived = false;
        _buyDeeplinkReceived = false;

        if (getActivity() != null) {
            Bundle activityBundle = getActivity().getIntent().getExtras();
            if (activityBundle != null) {
                _readDeeplinkReceived = activityBundle.getBoolean("INTENT_READ_ISSUE_KEY");
                _buyDeeplinkReceived  = activityBundle.getBoolean("INTENT_BUY_ISSUE_KEY");
                _storeKitIssueDetailView.setDeeplinkListener(this);
            }
        }
    }

    @Override
    public void update() {
        // Needs both a non-empty id and an inflated detail view; otherwise nothing is loaded.
        if (!TextUtils.isEmpty(_issueId) && _storeKitIssueDetailView != null) {
            _storeKitIssueDetailView.updateModel(_issueId);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        _restorePresentation.addListener(this);
        _subscriptionPresentation.addListener(this);

        // Listeners are added first, then each presentation is asked to report an earlier
        // restoration or subscription to this consumer.
        _restorePresentation.beNotifiedFromPreviousRestoration(this);
        _subscriptionPresentation.beNotifiedFromPreviousSubscription(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Removing the listeners keeps a paused fragment from reloading the view on callbacks.
        _restorePresentation.removeListener(this);
        _subscriptionPresentation.removeListener(this);
    }

    @Override
    public void onSubscribe(@Nullable Product subscription, @Nullable String titleID, @NonNull PurchaseCallbackType purchaseCallbackType) {
        // Only a SUCCESS purchase result reloads; other results leave the view as it is.
        if (PurchaseCallbackType.SUCCESS.equals(purchaseCallbackType)) update();
    }

    @Override
    public void onNotifySubscriptionOccurred() {
        update();
    }

    @Override
    public void onNotifyRestoreOccurred() {
        update();
    }

    @Override
    public void onPurchasesRestored(ConnectionError error) {
        update();
    }

    @Override
    public String getUniqueConsumerID() {
        // Class simple name followed by the issue id, for example "StoreKitIssueFragment" plus
        // "42" gives "StoreKitIssueFragment42"; it needs _issueId to be set, since String.concat
        // rejects null.
        return this.getClass().getSimpleName().concat(_issueId);
    }

    /**
     * Overridable layout; the view found at getStoreKitIssueDetailViewId() in it must be a
     * StoreKitIssueDetailView.
     */
    @LayoutRes
    protected int getContentViewId() {
        return R.layout.fragment_storekit_detail_issue;
    }

    @IdRes
    protected int getStoreKitIssueDetailViewId() {
        return R.id.fragment_detail_globalview;
    }

    @Override
    public boolean onBuyReceived() {
        return _buyDeeplinkReceived;
    }

    @Override
    public void onBuyCanceled() {
        _buyDeeplinkReceived = false;
        if(getActivity() != null) {
            // Clearing the extra too keeps addBehaviorToOnCreateView from picking the buy request
            // up again when the view is recreated in the same activity.
            getActivity().getIntent().putExtra("INTENT_BUY_ISSUE_KEY", false);
        }
    }

    @Override
    public boolean onReadReceived() {
        return _readDeeplinkReceived;
    }

    @Override
    public void onReadCanceled() {
        _readDeeplinkReceived = false;
        if(getActivity() != null) {
            // Cleared in the intent for the same reason as the buy extra, so a recreated view does
            // not replay the read request.
            getActivity().getIntent().putExtra("INTENT_READ_ISSUE_KEY", false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (StoreKitApplication.getInstance().getSocialSharingData().isIssueSharingEnabled()) {
            Drawable shareIcon;
            // From Lollipop on, the drawable is resolved against the activity's theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                shareIcon = getContext().getResources().getDrawable(R.drawable.ic_share_white_24dp, getActivity().getTheme());
            } else {
                shareIcon = getContext().getResources().getDrawable(R.drawable.ic_share_white_24dp);
            }
            boolean isPaletteEnabled = getContext().getResources().getBoolean(R.bool.app_is_palette_enable);
            // Item id 10 is what onOptionsItemSelected matches to start sharing.
            MenuItem item = menu.add(Menu.NONE, 10, Menu.NONE, "share");

            // Without the palette, the icon is tinted with the theme's primary opposite colour.
            if (!isPaletteEnabled) {
                shareIcon = DrawableUtils.changeTint(shareIcon, StoreKitApplication.getInstance().getKioskTheme().getPrimaryOppositeColor());
            }
            item.setIcon(shareIcon).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Shares only when an issue id is known; the selection is still passed on to super either
        // way.
        if (item.getItemId() == 10 && getActivity() != null && !TextUtils.isEmpty(_issueId)) {
            StoreKitViewUtil.shareIssueType(getActivity(), _issueId);
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Shows one store model as a page of StoreFragment's pager. It keeps that page's media banner
 * videos in step with which page is selected. StoreFragment registers it as a pager listener and
 * sends the selected store model key; the fragment compares that key with its own _storeModelKey
 * and turns visible banners' video views and controls on or off. It also reloads its rows after
 * account and voucher changes. It reports a screen name to analytics once the store model has a
 * display name and the fragment is menu-visible.
 */
package com.ralvavan.afdptemplatenextgen.store;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.ralvavan.afdptemplatemodule.ModuleKioskApplication;
import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.RefreshIssueFragmentControllerInterface;
import com.ralvavan.dp.connection.UserData;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.storekit.entity.StoreModel;
import com.ralvavan.storekit.event.HideVideoControlsEvent;
import com.ralvavan.storekit.fragment.StoreModelFragment;
import com.ralvavan.storekit.view.AbsStoreElementView;
import com.ralvavan.storekit.view.bannerview.generic.media.MediaBannerView;
import com.squareup.otto.Subscribe;

public class NextGenStoreModelFragment extends StoreModelFragment implements StoreFragment.OnStoreModelPagerChangeListener, RefreshIssueFragmentControllerInterface.RefreshIssueFragmentListener {

    /**
     * Argument key for the auto action bar title flag; onCreate reads it back with a default of
     * true.
     */
    private static final String ARG_AUTO_TITLE = "autoChangeActionBarTitle";

    /**
     * Obtained in onCreate and given this fragment as listener; onResume and onPause drive it.
     */
    private RefreshIssueFragmentControllerInterface _refreshController;
    /**
     * Analytics screen name, empty until displayStoreModel can build it from the model's display
     * name; onTrackScreenEvent sends nothing while it is empty.
     */
    private String _SMAnalyticsName;

    public NextGenStoreModelFragment() {
    }

    /**
     * Passes fromDeeplink false, which through the two-flag overload also sets the auto title flag
     * to true.
     */
    public static NextGenStoreModelFragment newInstance(String storeModelId) {
        return newInstance(storeModelId, false);
    }

    public static NextGenStoreModelFragment newInstance(String storeModelId, boolean fromDeeplink) {
        return newInstance(storeModelId, true, fromDeeplink);
    }

    /**
     * The key and both flags also go into the arguments, so a fragment the system recreates
     * loads the same store model.
     */
    public static NextGenStoreModelFragment newInstance(String storeModelId, boolean automaticaly, boolean fromDeeplink) {

        NextGenStoreModelFragment fragment = new NextGenStoreModelFragment();
        fragment._storeModelKey = storeModelId;
        fragment._autoChangeActionBarTitleEnable = automaticaly;
        fragment._fromDeeplink = fromDeeplink;
        Bundle args = new Bundle();
        args.putString(ARG_STORE_MODEL_KEY, storeModelId);
        args.putBoolean(ARG_FROM_DEEPLINK, fromDeeplink);
        args.putBoolean(ARG_AUTO_TITLE, automaticaly);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Restores the flag from the arguments, because a fragment recreated by the system
            // gets only the arguments and not the fields newInstance set.
            _autoChangeActionBarTitleEnable = getArguments().getBoolean(ARG_AUTO_TITLE, true);
        }

        _refreshController = NextGenApplication.getInstance().getKioskControllerFactory().getRefreshIssueFragmentController();
        _refreshController.setRefreshIssueFragmentListener(this);
    }

    @Override
    public void onStoreModelPagerChanged(String storeModelId) {

        // The layout manager may not exist yet when StoreFragment calls this from getItem before
        // the view is built, so the banners are only updated when it exists.
        if (_layoutManager != null) {
            int firstItemVisiblePosition = _layoutManager.findFirstVisibleItemPosition();
            int lastItemVisiblePosition = _layoutManager.findLastVisibleItemPosition();

            // True only in the fragment whose page is selected; every other registered fragment
            // hides its video views.
            boolean isVisible = storeModelId.equals(_storeModelKey);

            // Both positions are -1 when nothing is laid out, and the loop is skipped then.
            if (firstItemVisiblePosition > -1 && lastItemVisiblePosition > -1) {
                for (int i = firstItemVisiblePosition; i <= lastItemVisiblePosition; i++) {
                    // Only rows between the first and last visible positions are touched, so
                    // banners scrolled off screen keep their state.
                    AbsStoreElementView child = (AbsStoreElementView) _layoutManager.findViewByPosition(i);

                    if (child != null && child instanceof MediaBannerView) {
                        MediaBannerView mediaBannerView = (MediaBannerView) child;
                        mediaBannerView.setVideoViewVisible(isVisible);
                    }
                }
            }
        }
    }

    @Override
    public void onHideVideoControls(@Nullable String visibleStoreModelId) {
        int firstItemVisiblePosition = _layoutManager.findFirstVisibleItemPosition();
        int lastItemVisiblePosition = _layoutManager.findLastVisibleItemPosition();

        // A null id means the category page is selected, so every store model fragment turns its
        // controls off.
        boolean isVisible = visibleStoreModelId != null && visibleStoreModelId.equals(_storeModelKey);

        if (firstItemVisiblePosition > -1 && lastItemVisiblePosition > -1) {
            for (int i = firstItemVisiblePosition; i <= lastItemVisiblePosition; i++) {
                View child = _layoutManager.findViewByPosition(i);

                if (child instanceof MediaBannerView) {
                    MediaBannerView mediaBannerView = (MediaBannerView) child;
                    // Only the selected page keeps its controls enabled; other pages also hide any
                    // controls shown at the moment.
                    mediaBannerView.enableVideoControls(isVisible);
                    if (!isVisible) {
                        mediaBannerView.hideVideoControls();
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The resume hook is called here and onPause calls the controller's destroy hook.
        _refreshController.onResumeController();
        // Re-sends the screen view on each resume, once the analytics name is known.
        onTrackScreenEvent();
    }

    @Override
    public void onPause() {
        super.onPause();
        _refreshController.onDestroyController();
    }

    @Override
    public void onAccountStateChanged(UserData userData) {
        // Re-binds the current rows, so elements that depend on the account state are drawn again.
        refreshStoreModel();
    }

    private void refreshStoreModel() {
        // Only re-binds existing adapter data; the store model is not fetched again.
        _storeElementAdapter.notifyDataSetChanged();
    }

    @Override
    public void onUseVoucherCompleted(String voucherCode) {
        refreshStoreModel();
    }

    @Override
    public void onUseVoucherFailed(String voucherCode, ConnectionError error) {

    }


    @Override
    protected void displayStoreModel(StoreModel model, boolean fromCache, ConnectionError e) {

        super.displayStoreModel(model, fromCache, e);

        // Builds the name once, and only for a menu-visible fragment with a non-empty display
        // name. For example, a display name News with a local value fr gives storemodel_News_fr.
        if (isMenuVisible() && _storeModel != null && !TextUtils.isEmpty(_storeModel.getDisplayName()) && TextUtils.isEmpty(_SMAnalyticsName)) {
            _SMAnalyticsName = "storemodel_" + _storeModel.getDisplayName() + "_" + _storeModel.getLocal();
            onTrackScreenEvent();
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Sends on every call whatever the flag is, but nothing is sent until the analytics name
        // has been built.
        onTrackScreenEvent();
    }

    private void onTrackScreenEvent() {
        if (!TextUtils.isEmpty(_SMAnalyticsName)) {
            ModuleKioskApplication.getInstance().getKioskControllerFactory().getAnalyticsController().sendView(_SMAnalyticsName);
        }
    }

    @Subscribe
    public void onReceiveHideVideoControlsEvent(HideVideoControlsEvent event) {
        hideVideoControls();
    }

    private void hideVideoControls() {

        int firstItemVisiblePosition = _layoutManager.findFirstVisibleItemPosition();
        int lastItemVisiblePosition = _layoutManager.findLastVisibleItemPosition();

        if (firstItemVisiblePosition > -1 && lastItemVisiblePosition > -1) {
            for (int i = firstItemVisiblePosition; i <= lastItemVisiblePosition; i++) {
                View child = _layoutManager.findViewByPosition(i);

                if (child instanceof MediaBannerView) {
                    MediaBannerView mediaBannerView = (MediaBannerView) child;
                    mediaBannerView.hideVideoControls();
                }
            }
        }
    }
}

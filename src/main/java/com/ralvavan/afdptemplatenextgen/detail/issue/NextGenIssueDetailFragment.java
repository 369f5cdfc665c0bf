/*
 * Builds the issue detail fragment on the store kit issue fragment, adding a refresh controller
 * and screen-view tracking. After the view is created, it registers a listener that reloads the
 * detail view by issue id when a voucher is used or the account state changes. The controller is
 * resumed in onResume and torn down in onPause. Each resume also sends an analytics view, using
 * the stored issue when present and otherwise a label looked up by id.
 */
package com.ralvavan.afdptemplatenextgen.detail.issue;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.View;

import com.ralvavan.afdptemplatemodule.ModuleKioskApplication;
import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.RefreshIssueFragmentControllerInterface;
import com.ralvavan.dp.connection.UserData;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.storekit.fragment.StoreKitIssueFragment;
import com.ralvavan.storekit.util.tracking.AnalyticsLabelService;

import java.io.Serializable;

public class NextGenIssueDetailFragment extends StoreKitIssueFragment {

    protected AnalyticsLabelService _analyticsLabelService;
    /**
     * Assigned in addBehaviorToOnCreateView and used in onResume and onPause, so those depend on
     * the view having been created first.
     */
    private RefreshIssueFragmentControllerInterface _refreshController;

    /**
     * Stores only the id, so tracking falls back to the label lookup.
     */
    public static NextGenIssueDetailFragment newInstance(String issueId) {
        NextGenIssueDetailFragment f = new NextGenIssueDetailFragment();
        Bundle args = new Bundle();
        args.putString("ARG_FRAGMENT_ITEM_ID", issueId);
        f.setArguments(args);
        return f;
    }

    /**
     * Storing the full issue lets tracking name the screen without a lookup; issue must be
     * non-null because its id is read here.
     */
    public static NextGenIssueDetailFragment newInstance(Issue issue) {
        NextGenIssueDetailFragment f = new NextGenIssueDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("ARG_FRAGMENT_ITEM", issue);
        args.putString("ARG_FRAGMENT_ITEM_ID", issue.getId());
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _analyticsLabelService = new AnalyticsLabelService();
    }

    @Override
    protected void addBehaviorToOnCreateView(View view) {
        super.addBehaviorToOnCreateView(view);

        _refreshController = NextGenApplication.getInstance().getKioskControllerFactory().getRefreshIssueFragmentController();
        _refreshController.setRefreshIssueFragmentListener(new RefreshIssueFragmentControllerInterface.RefreshIssueFragmentListener() {
            @Override
            public void onUseVoucherCompleted(String digitalCode) {
                // The inherited detail view may still be null, so the reload is guarded; it
                // reloads using the inherited issue id.
                if (_storeKitIssueDetailView != null) {
                    _storeKitIssueDetailView.updateModel(_issueId);
                }
            }

            // A failed voucher leaves the displayed issue unchanged.
            @Override
            public void onUseVoucherFailed(String digitalCode, ConnectionError connectionError) {
            }

            @Override
            public void onAccountStateChanged(UserData userData) {
                if (_storeKitIssueDetailView != null) {
                    _storeKitIssueDetailView.updateModel(_issueId);
                }
            }
        });
    }

    @Override
    protected
    @LayoutRes
    int getContentViewId() {
        return R.layout.issue_detail_fragment;
    }

    @Override
    protected
    @IdRes
    int getStoreKitIssueDetailViewId() {
        return R.id.issue_detail_view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The controller is resumed before tracking; onPause calls onDestroyController, so each
        // resume and pause pair starts and stops it.
        _refreshController.onResumeController();
        onTrackScreenEvent();
    }

    @Override
    public void onPause() {
        super.onPause();
        _refreshController.onDestroyController();
    }

    private void onTrackScreenEvent() {
        Serializable itemToShow = null;
        if (getArguments() != null) {
            itemToShow = getArguments().getSerializable("ARG_FRAGMENT_ITEM");
        }
        // Example: a stored issue with title name Daily and name 42 sends issue_Daily_42; without
        // a stored issue the view name is built from the looked-up label.
        if (itemToShow != null && itemToShow instanceof Issue) {
            ModuleKioskApplication.getInstance().getKioskControllerFactory().getAnalyticsController().sendView("issue_" + ((Issue) itemToShow).getTitleName() + "_" + ((Issue) itemToShow).getName());
        } else {
            _analyticsLabelService.getViewName(_issueId, Issue.class, new AnalyticsLabelService.ILabelRetriever() {
                @Override
                public void onLabelRetrieved(String label) {
                    ModuleKioskApplication.getInstance().getKioskControllerFactory().getAnalyticsController().sendView("issue_" + label);
                }

            });
        }
    }
}

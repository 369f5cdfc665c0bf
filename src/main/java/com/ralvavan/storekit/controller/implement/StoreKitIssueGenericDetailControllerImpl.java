/*
 * Backs a generic issue detail screen by passing requests to the issue manager and title service
 * taken from the application factories. Each callback is forwarded to the listener whenever one is
 * given, with no check of the output flags, so a request may reach its listener more than once.
 */
package com.ralvavan.storekit.controller.implement;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.service.title.interfaces.TitleServiceInterface;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.interfaces.StoreKitIssueGenericDetailControllerInterface;
import com.ralvavan.storekit.listener.StoreKitIssueGenericDetailControllerListener;

import java.util.List;

/**
 * Controller for Issue Generic Detail.
 *
 */
public class StoreKitIssueGenericDetailControllerImpl implements StoreKitIssueGenericDetailControllerInterface {

    protected IssueManagerInterface _issueManager;
    protected TitleServiceInterface _titleService;

    /**
     * The context parameter is not stored; both collaborators come from the application singleton.
     */
    public StoreKitIssueGenericDetailControllerImpl(Context context) {
        _issueManager = StoreKitApplication.getInstance().getKioskKitManagerFactory().getIssueManager();
        _titleService = StoreKitApplication.getInstance().getKioskKitServiceFactory().getTitleService();
    }

    @Override
    public void loadIssue(String issueId, final StoreKitIssueGenericDetailControllerListener listener) {

        _issueManager.retrieveIssueKiosk(issueId, Callback.REQUEST_DEFAULT, new Callback<IssueKiosk>() {
            @Override
            public void callback(@Nullable IssueKiosk result, int outputFlags, @NonNull ConnectionError error) {
                if (listener != null) {
                    // Both the loaded issue and the error are passed on, so the listener must
                    // handle a null result itself.
                    listener.issueLoaded(result, error);
                }
            }
        });
    }

    @Override
    public void loadSimilarIssues(Issue issue, final StoreKitIssueGenericDetailControllerListener listener) {
        // Similar issues are all issues of the same title bundle; issue must be non-null because
        // its bundle ID is read here.
        _issueManager.retrieveIssueKioskListForTitle(issue.getTitleBundleId(), Callback.REQUEST_DEFAULT, new Callback<List<IssueKiosk>>() {
            @Override
            public void callback(@Nullable List<IssueKiosk> result, int outputFlags, @NonNull ConnectionError error) {
                if (listener != null) {
                    listener.similarIssuesLoaded(result, error);
                }
            }
        });
    }

    @Override
    public void getTitle(String titleId, final TitleListener listener) {

        _titleService.retrieveTitleByBundleID(titleId, Callback.REQUEST_DEFAULT, new Callback<Title>() {

            @Override
            public void callback(@Nullable Title title, int outputFlags, @NonNull ConnectionError error) {
                if (listener != null) {
                    // The error is dropped here; the listener gets only the title and the flags,
                    // so it must infer failure from a null title.
                    listener.onTitleGot(title, outputFlags);
                }

            }
        });
    }
}

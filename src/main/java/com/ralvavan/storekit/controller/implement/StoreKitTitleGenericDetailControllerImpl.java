/*
 * Loads a title and then that title's issues for a generic title detail screen. The issue request
 * starts inside the title callback, so issues are fetched only after the title has answered, and
 * that title is passed along with the issues. Because the title callback can run several times,
 * each run starts its own issue request.
 */
package com.ralvavan.storekit.controller.implement;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerInterface;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.interfaces.StoreKitTitleGenericDetailControllerInterface;
import com.ralvavan.storekit.listener.StoreKitTitleGenericDetailControllerListener;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Controller for Title Generic Detail.
 *
 */
public class StoreKitTitleGenericDetailControllerImpl implements StoreKitTitleGenericDetailControllerInterface {

    private IssueManagerInterface _issueManager;
    private TitleManagerInterface _titleManager;

    /**
     * The context parameter is not stored; both managers come from the application factory.
     */
    public StoreKitTitleGenericDetailControllerImpl(Context context) {
        _issueManager = StoreKitApplication.getInstance().getKioskKitManagerFactory().getIssueManager();
        _titleManager = StoreKitApplication.getInstance().getKioskKitManagerFactory().getTitleManager();
    }

    @Override
    public void loadTitleAndIssues(final String titleId, final StoreKitTitleGenericDetailControllerListener listener) {

        _titleManager.retrieveTitleByBundleID(titleId, Callback.REQUEST_DEFAULT, new Callback<Title>() {
            @Override
            public void callback(@Nullable final Title title, int outputFlags, @NonNull ConnectionError error) {
                if (listener != null) {
                    // Every title callback is reported, including ones with a null title or an
                    // error.
                    listener.titleLoaded(title, error);
                }

                // The request uses titleId rather than the returned title, so issues are fetched
                // even when the title came back null.
                _issueManager.retrieveIssueKioskListForTitle(titleId, Callback.REQUEST_DEFAULT, new Callback<List<IssueKiosk>>() {
                    @Override
                    public void callback(@Nullable List<IssueKiosk> result, int outputFlags, @NonNull ConnectionError error) {
                        // A non-empty list passes on any call, but an empty or null list passes
                        // only on the last call. Example: an empty cached list flagged
                        // FLAG_MORE_CALLS is dropped, while an empty final list is delivered so
                        // the listener learns there are no issues.
                        if ((CollectionUtils.isNotEmpty(result) || (Callback.FLAG_MORE_CALLS & outputFlags) == 0) &&
                                listener != null) {
                            // title is the one from the title callback run that started this
                            // request.
                            listener.issuesLoaded(result, title, error);
                        }

                    }
                });
            }
        });
    }
}

/*
 * Fetches a single issue for a spotlight element through the shared issue manager, either by issue
 * id or as the first issue of a category. Both methods pass Callback.REQUEST_DEFAULT and filter
 * the manager's callbacks the same way. A found issue is forwarded at once, while a miss is
 * forwarded only on a callback whose outputFlags lack FLAG_MORE_CALLS.
 */
package com.ralvavan.storekit.controller.implement;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.interfaces.StoreElementSpotlightControllerInterface;

import java.util.List;

public class StoreElementSpotlightControllerImpl implements StoreElementSpotlightControllerInterface {

    private IssueManagerInterface _issueManager;


    public StoreElementSpotlightControllerImpl() {
        _issueManager = StoreKitApplication.getInstance().getKioskKitManagerFactory().getIssueManager();
    }

    @Override
    public void getIssueKiosk(String issueId, final StoreElementSpotlightControllerListener listener) {
        _issueManager.retrieveIssueKiosk(issueId, Callback.REQUEST_DEFAULT, new Callback<IssueKiosk>() {
            @Override
            public void callback(@Nullable IssueKiosk issueKiosk, int outputFlags, @NonNull ConnectionError connectionError) {

                // an empty result is only forwarded when flag 0x10000 is not set
                boolean processCallback = false;
                // For example, a null issue with FLAG_MORE_CALLS set in outputFlags is skipped,
                // while a null issue with outputFlags 0 is forwarded as null together with the
                // error.
                if (issueKiosk != null || (Callback.FLAG_MORE_CALLS & outputFlags) == 0) {
                    processCallback = true;
                }

                if (listener != null && processCallback) {
                    listener.onIssueKioskGot(issueKiosk, connectionError);
                }
            }
        });
    }

    @Override
    public void getFirstIssueKioskFromCategory(String categoryId, final StoreElementSpotlightControllerListener listener) {
        // Passes 1, -1 and null as the manager's list arguments; only the first element of the
        // result is used below.
        _issueManager.retrieveIssueKioskListForCategory(categoryId, Callback.REQUEST_DEFAULT, 1, -1, null, new Callback<List<IssueKiosk>>() {
            @Override
            public void callback(@Nullable List<IssueKiosk> result, int outputFlags, @NonNull ConnectionError connectionError) {

                // an empty result is only forwarded when flag 0x10000 is not set
                boolean processCallback = false;
                if ((result != null && !result.isEmpty()) || (Callback.FLAG_MORE_CALLS & outputFlags) == 0) {
                    processCallback = true;
                }

                if (listener != null && processCallback) {
                    IssueKiosk issueKiosk = null;
                    // A null or empty list becomes a null issue, so the listener receives the same
                    // shape as from getIssueKiosk.
                    if (result != null && !result.isEmpty()) {
                        issueKiosk = result.get(0);
                    }

                    listener.onIssueKioskGot(issueKiosk, connectionError);
                }
            }
        });
    }
}

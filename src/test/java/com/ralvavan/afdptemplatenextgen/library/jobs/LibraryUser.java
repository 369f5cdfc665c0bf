/*
 * Each action starts a request through the app's kiosk controller or factories and passes it a
 * listener or lambda. The listener sets a one-element array, and AppUnderTest.waitFor runs the
 * main looper until that value appears. So every public step returns only after the app has
 * answered.
 */
package com.ralvavan.afdptemplatenextgen.library.jobs;

import com.ralvavan.afdptemplatenextgen.AppUnderTest;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.error.ConnectionError.ConnectionErrorType;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitVoucherListener;
import com.ralvavan.dp.kioskkit.model.Issue;

import android.app.Activity;

import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.storekit.controller.interfaces.StoreKitIssueDetailControllerInterface;

import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** What the user does before opening the library: redeems a voucher, gets a free issue. */
public final class LibraryUser {

    private final AppUnderTest _app;

    public LibraryUser(AppUnderTest app) {
        _app = app;
    }

    /**
     * The controller is looked up on every call rather than kept in a field, because
     * AppUnderTest.close clears this singleton and a restart builds a new one.
     */
    private KioskKitController controller() {
        return KioskKitController.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Returns once the voucher is accepted or reported as already used; any other failure throws
     * from the callback and fails the test.
     */
    public void redeem(String code) {
        // A one-element array lets the anonymous listener set a flag that the waitFor lambda can
        // read.
        boolean[] done = new boolean[1];
        controller().requestUseVoucher(code, new KioskKitVoucherListener() {
            @Override
            public void onUseVoucherCompleted(String voucherCode) {
                done[0] = true;
            }

            @Override
            public void onUseVoucherFailed(String voucherCode, ConnectionError error) {
                // The server gives a voucher once per device: an earlier test of the class used it.
                if (error.getType() != ConnectionErrorType.VoucherAlreadyUsedError) {
                    throw new AssertionError(error);
                }
                done[0] = true;
            }
        });
        _app.waitFor(() -> done[0]);
    }

    /** Gets the free issue as its "get" button does. */
    void getFree(String issueId) {
        Issue[] issue = new Issue[1];
        // The request asks for one id, so the callback keeps the first issue of the answer; the
        // wait below ends only once that callback has run.
        controller().requestIssuesWithIds(Collections.singletonList(issueId), (issues, params, error) -> issue[0] = issues.get(0));
        _app.waitFor(() -> issue[0] != null);
        boolean[] done = new boolean[1];
        // buyIssue can refuse at once by returning an error instead of calling the listener, so
        // its result is checked below as well.
        ConnectionError refused = controller().buyIssue(RuntimeEnvironment.getApplication(), issue[0], new KioskKitPurchaseListener() {
            @Override
            public void onPurchaseCompleted(String productCode, String url) {
                done[0] = true;
            }

            @Override
            public void onPurchaseFailed(String productCode, ConnectionError error, boolean canceled) {
                throw new AssertionError(error);
            }
        });
        // An issue an earlier test of the class got is acquired already.
        done[0] |= refused != null && refused.getType() == ConnectionErrorType.IssueAlreadyBoughtError;
        _app.waitFor(() -> done[0]);
    }

    /** Reads the issue as its detail's read button does. */
    void read(Activity activity, String issueId) {
        IssueKiosk[] issue = new IssueKiosk[1];
        NextGenApplication.getInstance().getKioskKitManagerFactory().getIssueManager()
                .retrieveIssueKiosk(issueId, 259, (result, flags, error) -> issue[0] = result != null ? result : issue[0]);
        _app.waitFor(() -> issue[0] != null);
        StoreKitIssueDetailControllerInterface detail = NextGenApplication.getInstance().getStoreKitControllerFactory().getStoreKitIssueDetailController();
        detail.setCurrentIssueKiosk(issue[0]);
        // The best content source chosen for the issue supplies the source id the read call opens.
        SourceKiosk source = IssueKioskUtils.getBestSource(activity, issue[0], SourceInfo.SourceType.CONTENT);
        detail.read(activity, source.getId(), null, issueId, null);
    }
}

/*
 * Runs a purchase restore through the restore presenter taken from the application's presentation
 * factory and forwards its progress to a RestoreListener. Start and progress events pass straight
 * through, and the final ConnectionError is reduced to a RestoreErrorType. Failed SKUs are read
 * back from the same presenter.
 */
package com.ralvavan.storekit.controller.implement.restore;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskwidgets.presentation.restore.RestorePresentationInterface;
import com.ralvavan.dp.kioskwidgets.presentation.restore.RestoreProgressionListener;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.interfaces.restore.RestoreControllerInterface;
import com.ralvavan.storekit.controller.listener.restore.RestoreListener;

import java.util.List;

public class RestoreControllerImpl implements RestoreControllerInterface {

    private RestorePresentationInterface _presenter;

    public RestoreControllerImpl() {
        _presenter = StoreKitApplication.getInstance().getKioskKitPresentationFactory().getRestorePresentation();
    }

    @Override
    public void onRestore(final RestoreListener listener) {
        _presenter.restorePurchase(new RestoreProgressionListener() {
            @Override
            public void onRestoreStart(int numberOfRestoration, ConnectionError connectionError) {
                // The start-time connectionError is dropped, and only the number of restorations
                // reaches the listener.
                listener.onRestoreStarted(numberOfRestoration);
            }

            @Override
            public void onProgress(boolean success, int progress, int total) {
                listener.onProgress(success, progress, total);
            }

            @Override
            public void onPurchasesRestored(ConnectionError connectionError) {
                // NoError maps to NO_ERROR and NoTransactionsToRestore maps to NOTHING_TO_RESTORE.
                // Every other error type becomes GENERIC_ERROR, so the listener cannot tell those
                // apart.
                RestoreErrorType restoreErrorType;
                if (connectionError.getType() == ConnectionError.ConnectionErrorType.NoError) {
                    restoreErrorType = RestoreErrorType.NO_ERROR;
                } else if (connectionError.getType() == ConnectionError.ConnectionErrorType.NoTransactionsToRestore) {
                    restoreErrorType = RestoreErrorType.NOTHING_TO_RESTORE;
                } else {
                    restoreErrorType = RestoreErrorType.GENERIC_ERROR;
                }

                listener.onRestoreFinished(restoreErrorType);
            }
        });
    }

    @Override
    public List<String> getSkuListFailed() {
        // Hands back the presenter's list directly, since this class keeps no state of its own
        // besides the presenter.
        return _presenter.getSkuListFailed();
    }
}

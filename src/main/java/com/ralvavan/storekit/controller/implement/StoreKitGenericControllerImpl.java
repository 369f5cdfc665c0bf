/*
 * Signs the user out by unlinking the account through the shared account presentation and
 * forwarding the resulting connection error to the caller's listener.
 */
package com.ralvavan.storekit.controller.implement;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskwidgets.presentation.account.AccountPresentationInterface;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.interfaces.StoreKitGenericControllerInterface;

public class StoreKitGenericControllerImpl implements StoreKitGenericControllerInterface {

    private AccountPresentationInterface _accountPresentation;

    public StoreKitGenericControllerImpl() {

        _accountPresentation = StoreKitApplication.getInstance().getKioskKitPresentationFactory().getAccountPresentation();
    }

    @Override
    public void disconnectUser(final DisconnectUserListener disconnectUserListener) {
        _accountPresentation.unlinkAccount(new AccountPresentationInterface.AccountUnlinkPresentationListener() {
            @Override
            public void onAccountUnlinked(ConnectionError connectionError) {
                // disconnectUserListener is called without a null check, so callers must supply
                // one. The error is forwarded unchanged, whether it reports success or failure.
                disconnectUserListener.onUserDisconnected(connectionError);
            }
        });
    }
}

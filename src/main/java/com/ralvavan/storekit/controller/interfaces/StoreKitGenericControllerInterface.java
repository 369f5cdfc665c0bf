package com.ralvavan.storekit.controller.interfaces;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Controller interface for generic action that should be supported in storekit launcher
 */
public interface StoreKitGenericControllerInterface {

    /**
     * Told when the user has been disconnected, with the error if any.
     */
    interface DisconnectUserListener {

        void onUserDisconnected(ConnectionError connectionError);

    }

    void disconnectUser(DisconnectUserListener listener);
}

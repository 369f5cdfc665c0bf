package com.ralvavan.dp.kioskkit.service.account.listener;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Listener for AccountServiceInterface#connect(AccountServiceConnectListener)
 */

public interface AccountServiceConnectListener {

    /**
     * Callback called after the connection to the Kiosk API has been attempted
     *
     * @param error the result of the connection
     */
    void onConnect(ConnectionError error);
}

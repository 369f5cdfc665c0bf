/*
 * Callbacks for account operations run by a KioskKitController. Each one passes the controller
 * back, and all but one also carry a ConnectionError.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;

import java.util.Map;

public interface KioskKitConnectionListener
{

    public void onAdvantageNumberTested(KioskKitController kioskKitController, ConnectionError connectionError);
    public void onAccountCreated(KioskKitController kioskKitController, ConnectionError connectionError);
    /**
     * Account linking also delivers a callback URL string.
     */
    public void onAccountLinked(KioskKitController kioskKitController, String urlCallback, ConnectionError connectionError);

    /**
     * onAccountFounded has two overloads, one without an error, and implementers must provide
     * both.
     */
    public void onAccountFounded(KioskKitController kioskKitController, boolean hasAccount);
    public void onAccountFounded(KioskKitController kioskKitController, boolean hasAccount, ConnectionError connectionError);

    public void onAccountUnlinked(KioskKitController kioskKitController, ConnectionError connectionError);
    public void onForgottenParswordRequestSent(KioskKitController kioskKitController, ConnectionError connectionError);
    /**
     * Information arrives as a string-to-string map.
     */
    public void onInformationsGot(KioskKitController kioskKitController, ConnectionError connectionError, Map<String, String> infos);
}

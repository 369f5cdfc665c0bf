/*
 * Receives the XHTML login form, or an error, once SAML authentication data has been requested.
 */
package com.ralvavan.dp.kioskkit.service.account.listener;

import com.ralvavan.dp.connection.error.ConnectionError;

public interface AccountDataForSamlAuthenticationListener {

    void onDataForSamlAuthenticationReceived(String xhtmlForm, ConnectionError error);
}

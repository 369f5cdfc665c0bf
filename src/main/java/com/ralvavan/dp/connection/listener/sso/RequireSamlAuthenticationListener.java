package com.ralvavan.dp.connection.listener.sso;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * The listener interface for receiving require saml authentication events.
 */
public interface RequireSamlAuthenticationListener {

    /**
     * Invoked when a authenticate action is required.
     * 
     * @param xhtmlForm The xhtml form as {@link String}. If null an error has occurred, check {@link ConnectionError}.
     * @param error The {@link ConnectionError}. If null, no error has occurred and listener is called to show html authentication form.
     */
    public void onXhtmlFormReceived(final String xhtmlForm, final ConnectionError error);
}

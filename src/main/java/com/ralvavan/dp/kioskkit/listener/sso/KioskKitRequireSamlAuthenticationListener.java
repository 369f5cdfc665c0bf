/*
 * Single callback delivering an XHTML form string alongside a connection error.
 */
package com.ralvavan.dp.kioskkit.listener.sso;

import com.ralvavan.dp.connection.error.ConnectionError;

public interface KioskKitRequireSamlAuthenticationListener {

	void onXhtmlFormReceived(String xhtml, ConnectionError error);

}

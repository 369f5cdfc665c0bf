/*
 * Single callback handing back an issue, a retrieved source, and a connection error.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;

public interface KioskKitSourceListener
{
	public void onSourceRetrieved(Issue issue, Source source, ConnectionError error);
}

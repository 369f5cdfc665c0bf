/*
 * Receives the issues for a search together with a URL string and a ConnectionError.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Issue;

import java.util.List;

public interface KioskKitIssuesSearchListener
{
	public void onIssuesWithSearchTermRetrieved(List<Issue> issues, final String url, final ConnectionError error);
}

/*
 * Single callback delivering a list of issues, a map of named parameters, and a connection error.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Issue;

import java.util.HashMap;
import java.util.List;

public interface OnKioskKitIssuesListRetrievedListener {
	
	public void onIssuesRetrieved(List<Issue> issues, HashMap<String, Object> params, ConnectionError error);

}

/*
 * Callback that delivers retrieved IssueInfo entries, the caller's custom data map passed back,
 * and the request's ConnectionError.
 */
package com.ralvavan.dp.connection.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.IssueInfo;

import java.util.HashMap;
import java.util.List;

public interface OnIssuesInfoRetrievedListener
{
	void onIssuesInfoRetrieved(List<IssueInfo> issuesInfo, HashMap<String, Object> customDatas, ConnectionError connectionError);
}

/*
 * Callback that delivers IssueInfo entries fetched by id, with the request's ConnectionError.
 */
package com.ralvavan.dp.connection.listener.category;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.IssueInfo;

import java.util.List;

public interface IssuesByIdListener
{
	void onIssuesByIdFinished(List<IssueInfo> issuesInfo, ConnectionError connectionError);
}

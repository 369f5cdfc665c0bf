/*
 * Callbacks for issue operations, each handing back the caller's customData map so that a response
 * can be matched to its request.
 */
package com.ralvavan.dp.connection.listener;

import com.ralvavan.dp.connection.error.ConnectionError;

import java.util.HashMap;

public interface IssueListener
{

	void onIssueAdded(HashMap<String, Object> customData, ConnectionError connectionError);

	void onIssuesMetadataFinished(HashMap<String, Object> customData, ConnectionError connectionError);

	void onAllIssuesFinished(HashMap<String, Object> customData, ConnectionError connectionError);

	void onIssueSourceFinished(HashMap<String, Object> customData, ConnectionError connectionError);

	/**
	 * The summary, preview, thumb and mini thumb callbacks carry no ConnectionError, so failures
	 * are not reported through them.
	 */
	void onIssueSummaryFinished(HashMap<String, Object> customData);

	void onIssuePreviewFinished(HashMap<String, Object> customData);

	void onIssueThumbFinished(HashMap<String, Object> customData);

	void onIssueMiniThumbFinished(HashMap<String, Object> customData);
}

/*
 * Single callback delivering lists of titles and issues, a flag telling whether new data arrived,
 * and a connection error.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;

import java.util.List;

public interface KioskKitTitleIssuesPaginatedListener
{
	void onTitlesLatestIssuesGot(List<Title> listTitles, List<Issue> listIssues, boolean newDataRetrieved,
			ConnectionError error);
}

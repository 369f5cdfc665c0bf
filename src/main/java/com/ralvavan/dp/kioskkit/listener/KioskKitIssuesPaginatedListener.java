/*
 * Adds an overload with a hasMore flag, while the deprecated three-argument onIssuesUpdated is
 * still inherited.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;

import java.util.List;

public interface KioskKitIssuesPaginatedListener extends KioskKitIssuesListener {
    void onIssuesUpdated(Title title, List<Issue> issues, boolean hasMore, ConnectionError connectionError);
}

/*
 * Callback contract for an issue request that spans several titles and returns one page at a time.
 */
package com.ralvavan.dp.connection.listener.issue;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.IssueInfo;

import java.util.List;

public interface AllTitlesIssuesPaginatedListener {
    /**
     * Receives the queried titleIds, one page of issues, and whether more pages remain.
     */
    void onAllIssuesFinished(List<String> titleIds, List<IssueInfo> issues, boolean hasMore, ConnectionError error);
}

package com.ralvavan.dp.connection.listener.issue;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.IssueInfo;

import java.util.List;

/**
 * Listeners interface used to callback issues (global list).
 */
public interface AllIssuesPaginatedListener extends AllIssuesListener{

    /**
     * Paginated variant of the inherited callback; hasMore tells whether further pages remain to
     * be requested.
     */
    void onAllIssuesFinished(String titleId, List<IssueInfo> issues, boolean hasMore, ConnectionError error);
}

package com.ralvavan.dp.connection.listener.issue;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.IssueInfo;

import java.util.List;

/**
 * Listeners interface used to callback issues (global list).
 */
public interface AllIssuesListener {

    /**
     * Called when get all issues is finished.
     * @param titleId The titleId
     * @param issues The list of {@link IssueInfo}
     * @param error The {@link ConnectionError}
     */
    void onAllIssuesFinished(String titleId, List<IssueInfo> issues, ConnectionError error);
}

package com.ralvavan.dp.connection.listener.issue;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.IssueInfo;

import java.util.List;
import java.util.Map;

/**
 * Listener called to get all issues with a simple query.
 * A simple query is a not advanced query. You only give a fieldKey and an array of values.
 * Simple application :
 * you want to have all more recent issues for a list of titleIds
 */

public interface AllIssuesWithSimpleQueryListener {


    /**
     * Called when get all issues is finished.
     *
     * @param issuesByQuery list of issues by queries. The key in the hashmap is the query.
     * @param error         the {@link ConnectionError}
     */
    void onAllIssuesWithSimpleQueryFinished(Map<String, List<IssueInfo>> issuesByQuery, ConnectionError error);
}

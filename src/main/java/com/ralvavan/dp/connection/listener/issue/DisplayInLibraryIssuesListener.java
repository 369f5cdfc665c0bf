/*
 * Callback contract for the user library, with one method each for fetching, adding and removing
 * issues.
 */
package com.ralvavan.dp.connection.listener.issue;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.IssueInfo;

import java.util.List;

public interface DisplayInLibraryIssuesListener {
    void onGetUserLibraryIssuesFinished(List<IssueInfo> issues, ConnectionError error);

    /**
     * The add and remove results report issue IDs rather than IssueInfo objects.
     */
    void onAddInUserLibraryIssuesFinished(List<String> issueIds, ConnectionError error);

    void onRemoveFromUserLibraryIssuesFinished(List<String> issueIds, ConnectionError error);
}

package com.ralvavan.dp.connection.listener.issue;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.IssueInfo;

import java.util.List;

/**
 * Listeners interface used to search issues.
 */
public interface IssueSearchListener {

    /**
     * Called when search is finished.
     *
     * @param issues {@link List<IssueInfo>} with result.
     * @param error  {@link ConnectionError} if error between server during search. If no error (result on empty or correctly got,error equal null).
     */
    void onSearchFinished(List<IssueInfo> issues, ConnectionError error);
}

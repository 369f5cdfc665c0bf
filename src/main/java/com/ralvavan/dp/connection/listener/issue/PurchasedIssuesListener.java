package com.ralvavan.dp.connection.listener.issue;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.IssueInfo;

import java.util.List;

/**
 * Listeners interface used to get user purchases.
 */
public interface PurchasedIssuesListener {

    /**
     * Called when get all issues is finished.
     * @param issues The list of {@link IssueInfo}
     * @param error The {@link ConnectionError}
     */
    @Deprecated
    void onPurchasedIssuesFinished(List<IssueInfo> issues, ConnectionError error);
}

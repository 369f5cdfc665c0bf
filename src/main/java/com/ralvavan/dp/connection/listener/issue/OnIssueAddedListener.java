/*
 * Callback contract reporting the result of adding an issue to a title.
 */
package com.ralvavan.dp.connection.listener.issue;

import com.ralvavan.dp.connection.error.ConnectionError;

public interface OnIssueAddedListener {
    /**
     * The error argument comes before issueId.
     */
    void onIssueAdded(String titleId, ConnectionError connectionError, String issueId);
}

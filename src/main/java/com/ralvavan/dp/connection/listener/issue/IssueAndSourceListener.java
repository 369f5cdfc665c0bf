/*
 * Callback contract that delivers an issue and its source together in a single call.
 */
package com.ralvavan.dp.connection.listener.issue;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.dp.connection.model.SourceInfo;

public interface IssueAndSourceListener {

    void onIssueAndSourceFinished(IssueInfo issue, SourceInfo source, ConnectionError error);
}

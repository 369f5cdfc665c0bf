/*
 * Receives the issue list after an update, or a ConnectionError when loading fails, and registers
 * or removes IssuesActionListener instances for actions on those issues.
 */
package com.ralvavan.dp.kioskwidgets.issues;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

import java.util.List;

public interface IssuesControllerListener {

    void onIssuesUpdated(List<IssueKiosk> issues);

    void onIssuesErrorOccurred(final ConnectionError connectionError);

    void addIssuesActionListener(IssuesActionListener issuesActionListener);

    void removeIssuesActionListener(IssuesActionListener issuesActionListener);
}

/*
 * Receives login, error and issue notifications from a KioskKitController. Every method except
 * canRemoveDataForIssue is handed the controller, and canRemoveDataForIssue gets only an issue
 * list.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.model.Issue;

import java.util.List;

public interface KioskKitControllerListener
{

    /**
     * LOGIN
     * methods
     */
    public void onLoginCompleted(KioskKitController kioskKitController);

    public void onLoginFailed(KioskKitController kioskKitController, ConnectionError error);

    /**
     * ERROR
     * methods
     */
    public void onError(KioskKitController kioskKitController, ConnectionError error);

    /**
     * ISSUE
     * methods
     */
    public void onIssueListUpdated(KioskKitController kioskKitController);

    public void onIssueContentUpdated(KioskKitController kioskKitController, Issue issue);

    public void canRemoveDataForIssue(List<Issue> issueList);
}

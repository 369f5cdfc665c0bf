/*
 * Callback for issue detail loads: the issue itself and a list of similar issues, each delivered
 * with its connection error.
 */
package com.ralvavan.storekit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

import java.util.List;

public interface StoreKitIssueGenericDetailControllerListener {

    void issueLoaded(IssueKiosk issue, ConnectionError error);

    void similarIssuesLoaded(List<IssueKiosk> issues, ConnectionError error);

}

/*
 * Callback for title detail loads: the title, and its issues together with the title they belong
 * to, each delivered with the connection error of its request.
 */
package com.ralvavan.storekit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

import java.util.List;

public interface StoreKitTitleGenericDetailControllerListener {

    void titleLoaded(Title title, ConnectionError error);

    void issuesLoaded(List<IssueKiosk> issues, Title title, ConnectionError error);

}

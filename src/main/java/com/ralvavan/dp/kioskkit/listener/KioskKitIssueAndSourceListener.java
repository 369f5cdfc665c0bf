/*
 * Delivers one issue together with a connection-layer SourceInfo and a ConnectionError.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.model.Issue;

public interface KioskKitIssueAndSourceListener {

    public void onIssueAndSourceRetrieved(Issue issue, SourceInfo source, ConnectionError error);

}

/*
 * Deprecated callback with a title's issues. The paginated listener extends it, so its
 * implementers must still handle it.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;

import java.util.List;

@Deprecated
public interface KioskKitIssuesListener {
    void onIssuesUpdated(Title title, List<Issue> issues, ConnectionError connectionError);
}

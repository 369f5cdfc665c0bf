/*
 * Receives several issue lists at once, each stored under a string key in one map.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Issue;

import java.util.HashMap;
import java.util.List;

public interface KioskKitIssuesWithSimpleQueryListener {
    void onIssuesWithSimpleQueryRetrieved(HashMap<String, List<Issue>> issuesArrays, ConnectionError err);
}

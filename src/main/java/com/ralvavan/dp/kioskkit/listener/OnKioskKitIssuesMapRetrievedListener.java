/*
 * Single callback delivering issues grouped in a map keyed by string identifier, plus a parameters
 * map and a connection error.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Issue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface OnKioskKitIssuesMapRetrievedListener {

    public void onIssuesRetrieved(Map<String, List<Issue>> mapTileId2ListIssues, HashMap<String, Object> params, ConnectionError error);

}

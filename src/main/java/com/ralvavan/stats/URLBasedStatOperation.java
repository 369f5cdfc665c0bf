/*
 * Sends the event's stats info as a ready-made URL through the WebStatOperation request flow.
 * createUrlRequest takes the URL from restored data or from the new event, and processResponse
 * reads nothing back. restoredData persists the URL under "url", so a queued operation can be
 * rebuilt and sent later.
 */
package com.ralvavan.stats;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.stats.StatEvent;
import com.ralvavan.dp.reader.model.stats.StatSettings;
import com.ralvavan.dp.reader.stats.WebStatOperation;
import com.ralvavan.utils.web.HTTPRequest;

import java.util.HashMap;

public class URLBasedStatOperation extends WebStatOperation {

    public URLBasedStatOperation(Context context, int tag, HashMap<String, Object> restoredEvent) {
        super(context, tag, restoredEvent);
    }

    public URLBasedStatOperation(Context context, StatEvent event, int tag, StatSettings statSettings) {
        super(context, event, tag, statSettings);
    }

    @Override
    protected String createUrlRequest() {
        String urlString = null;
        // A stored "url" takes priority. For new events, "&amp;" is unescaped, so "a=1&amp;b=2"
        // becomes "a=1&b=2". Returns null when there is no URL.
        if (restoredEvent != null) {
            urlString = (String) restoredEvent.get("url");
        } else if (currentEvent != null && currentEvent.getStatsInfo() != null && currentEvent.getStatsInfo().length() > 0) {
            urlString = currentEvent.getStatsInfo().replaceAll("&amp;", "&");
        }

        return urlString;
    }

    @Override
    protected void processResponse(HTTPRequest connection) {
    }

    @Override
    public HashMap<String, Object> restoredData() {
        // The base data is copied into a new map, so adding "url" leaves the map returned by super
        // unchanged.
        HashMap<String, Object> dict = new HashMap<String, Object>();
        dict.putAll(super.restoredData());

        // A restored operation keeps its saved URL, so saving it again stores the same value.
        if (restoredEvent != null) {
            dict.put("url", restoredEvent.get("url"));
        } else if (!TextUtils.isEmpty(currentEvent.getStatsInfo())) {
            dict.put("url", currentEvent.getStatsInfo());
        }

        return dict;
    }

    @Override
    public boolean restoreIfNoService() {
        return true;
    }

}

/*
 * Builds an analytics event as a flat string map. Each setter stores one value under a fixed key
 * and returns the event so calls can be chained, and getJsonEvent serializes the map with the
 * caller's Gson. The start time is kept twice: as a number for subclasses to compute durations,
 * and as a string entry in the map.
 */
package com.ralvavan.dp.connection.analytics;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ralvavan.framework.utils.datetime.DateTimeUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class AQAnalyticsBaseEvent implements AQAnalyticsManager.IAQEvents
{
    protected Map<String, String> _attr = new HashMap<>();

    protected long _creationDate = 0;

    public AQAnalyticsBaseEvent()
    {
        setTimestamp(System.currentTimeMillis());
    }

    /**
     * Unlike the no-argument constructor, this one records the app's package name and takes the
     * time from DateTimeUtils.getUTCTime instead of System.currentTimeMillis.
     */
    public AQAnalyticsBaseEvent(Context context)
    {
        setAppId(context.getPackageName());
        setTimestamp(DateTimeUtils.getUTCTime());
    }


    @NonNull
    @Override
    public AQAnalyticsManager.IAQEvents setType(String type)
    {
        _attr.put("action_name", type);
        return this;
    }

    @NonNull
    @Override
    public AQAnalyticsManager.IAQEvents setAppId(String appId)
    {
        _attr.put("app_id", appId);
        return this;
    }

    @NonNull
    @Override
    public AQAnalyticsManager.IAQEvents setTimestamp(long timestamp)
    {
        _creationDate = timestamp;
        // The value is stored as a decimal string, so 1500 becomes "1500". A later call overwrites
        // both this entry and _creationDate.
        _attr.put("date_start", timestamp + "");
        return this;
    }

    @NonNull
    @Override
    public String getJsonEvent(Gson gson)
    {
        return gson.toJson(_attr);
    }
}

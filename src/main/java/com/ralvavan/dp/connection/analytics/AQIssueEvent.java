/*
 * Extends the base event with an issue id and a free flag. The boolean is stored as the string
 * "true" or "false", like every other value in the map.
 */
package com.ralvavan.dp.connection.analytics;

import android.support.annotation.NonNull;

public class AQIssueEvent extends AQAnalyticsBaseEvent
{

    @NonNull
    public AQIssueEvent setIssueId(String issueId)
    {
        _attr.put("issue_id", issueId);
        return this;
    }

    @NonNull
    public AQIssueEvent setIssueFree(boolean isFree)
    {
        _attr.put("is_free", isFree + "");
        return this;
    }

}

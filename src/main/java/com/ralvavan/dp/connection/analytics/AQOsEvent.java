/*
 * Tags a base event with the running Android release, stored as "Android " followed by
 * Build.VERSION.RELEASE.
 */
package com.ralvavan.dp.connection.analytics;

import android.os.Build;
import android.support.annotation.NonNull;

public class AQOsEvent extends AQAnalyticsBaseEvent
{

    @NonNull
    public AQOsEvent setOsVersion()
    {
        _attr.put("os_used", "Android " +  Build.VERSION.RELEASE);
        return this;
    }
}

/*
 * Closes a session event by storing its end time and its length.
 */
package com.ralvavan.dp.connection.analytics;

import android.support.annotation.NonNull;

public class AQSessionEvent extends AQAnalyticsBaseEvent
{

    @NonNull
    public AQSessionEvent setEndTimestamp(long timestamp)
    {
        _attr.put("date_end", timestamp + "");
        // The duration is the end minus the creation timestamp set by a constructor or
        // setTimestamp, so 5000 - 2000 gives "3000". It is negative if the end comes before the
        // start.
        _attr.put("duration", (timestamp - _creationDate) + "");
        return this;
    }

}

/*
 * Adds the device name under "device_used" to a base event, returning the subclass type for
 * chaining.
 */
package com.ralvavan.dp.connection.analytics;

import android.support.annotation.NonNull;

public class AQDeviceEvent extends AQAnalyticsBaseEvent
{
    @NonNull
    public AQDeviceEvent setDeviceName(String deviceName)
    {
        _attr.put("device_used", deviceName);
        return this;
    }
}

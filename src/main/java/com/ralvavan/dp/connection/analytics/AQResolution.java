/*
 * Records a screen size on a base event as width, "x", height, so Point(1080, 1920) becomes
 * "1080x1920".
 */
package com.ralvavan.dp.connection.analytics;

import android.graphics.Point;
import android.support.annotation.NonNull;

public class AQResolution extends AQAnalyticsBaseEvent
{

    @NonNull
    public AQResolution setResolution(Point resolution)
    {
        _attr.put("resolution_used", resolution.x + "x" + resolution.y);
        return this;
    }
}

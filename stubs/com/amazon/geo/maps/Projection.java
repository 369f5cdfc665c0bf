// Stand-in for com.amazon.geo.maps.Projection of the Amazon Maps API: map points to screen pixels.
package com.amazon.geo.maps;

import android.graphics.Point;

public interface Projection
{
    Point toPixels(GeoPoint in, Point out);
}

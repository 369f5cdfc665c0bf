// Stand-in for com.amazon.geo.maps.Overlay of the Amazon Maps API: something shown over the map.
package com.amazon.geo.maps;

public abstract class Overlay
{
    /** A tap on the map at p; true when this overlay handled it. */
    public boolean onTap(GeoPoint p, MapView mapView)
    {
        return false;
    }
}

// Stand-in for com.amazon.geo.maps.MapController of the Amazon Maps API: moves and zooms a MapView.
package com.amazon.geo.maps;

public class MapController
{
    private final MapView _mapView;

    MapController(MapView mapView)
    {
        _mapView = mapView;
    }

    /** Centres the map on point (at once: the stand-in draws no map to animate). */
    public void animateTo(GeoPoint point)
    {
        _mapView._center = point;
    }

    /** Sets the zoom level, kept within 1..21; returns the level set. */
    public int setZoom(int zoomLevel)
    {
        _mapView._zoom = Math.max(1, Math.min(21, zoomLevel));
        return _mapView._zoom;
    }
}

// Stand-in for com.amazon.geo.maps.OverlayItem of the Amazon Maps API: a marker's point and texts.
package com.amazon.geo.maps;

public class OverlayItem
{
    private final GeoPoint _point;
    private final String _title;
    private final String _snippet;

    public OverlayItem(GeoPoint point, String title, String snippet)
    {
        _point = point;
        _title = title;
        _snippet = snippet;
    }

    public GeoPoint getPoint()
    {
        return _point;
    }

    public String getTitle()
    {
        return _title;
    }

    public String getSnippet()
    {
        return _snippet;
    }
}

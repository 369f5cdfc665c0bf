// Stand-in for com.amazon.geo.maps.MapView of the Amazon Maps API, a host service no registry serves:
// it keeps the centre, zoom and overlays and projects points in Web Mercator, but draws no map tiles.
package com.amazon.geo.maps;

import android.content.Context;
import android.graphics.Point;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout
{
    GeoPoint _center = new GeoPoint(0, 0);
    int _zoom = 1;
    private final List<Overlay> _overlays = new ArrayList<Overlay>();
    private final MapController _controller = new MapController(this);
    private boolean _satellite;

    public MapView(Context context, String apiKey)
    {
        super(context);
    }

    public MapController getController()
    {
        return _controller;
    }

    public List<Overlay> getOverlays()
    {
        return _overlays;
    }

    public void setSatellite(boolean satellite)
    {
        _satellite = satellite;
    }

    /**
     * Empty here, as is displayZoomControls, so no zoom controls ever show; the Maps API's MapView
     * shows its built-in ones when enabled.
     */
    public void setBuiltInZoomControls(boolean enabled)
    {
    }

    public void displayZoomControls(boolean takeFocus)
    {
    }

    public Projection getProjection()
    {
        return new Projection()
        {
            @Override
            public Point toPixels(GeoPoint in, Point out)
            {
                Point p = out != null ? out : new Point();
                double[] point = worldPixels(in);
                double[] center = worldPixels(_center);
                p.set((int) Math.round(point[0] - center[0]) + getWidth() / 2, (int) Math.round(point[1] - center[1]) + getHeight() / 2);
                return p;
            }
        };
    }

    // Web Mercator: the world is 256 * 2^zoom pixels wide at a zoom level.
    private double[] worldPixels(GeoPoint point)
    {
        double size = 256 * Math.pow(2, _zoom);
        double lat = Math.toRadians(point.getLatitudeE6() / 1E6);
        double x = (point.getLongitudeE6() / 1E6 + 180) / 360 * size;
        double y = (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * size;
        return new double[] { x, y };
    }

    /** Placement of a child view at a map point, offset by x, y and aligned by alignment (Gravity). */
    public static class LayoutParams extends FrameLayout.LayoutParams
    {
        public GeoPoint point;
        public int x;
        public int y;

        public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment)
        {
            super(width, height, alignment);
            this.point = point;
            this.x = x;
            this.y = y;
        }
    }
}

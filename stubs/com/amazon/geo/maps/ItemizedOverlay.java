// Stand-in for com.amazon.geo.maps.ItemizedOverlay of the Amazon Maps API: an overlay of markers,
// read from the subclass by populate(), that finds the marker under a tap.
package com.amazon.geo.maps;

import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay
{
    private final Drawable _defaultMarker;
    private final List<Item> _items = new ArrayList<Item>();

    public ItemizedOverlay(Drawable defaultMarker)
    {
        _defaultMarker = defaultMarker;
    }

    /** Sets the marker's bounds so that its bottom centre stands on the point. */
    protected static Drawable boundCenterBottom(Drawable marker)
    {
        int width = marker.getIntrinsicWidth();
        int height = marker.getIntrinsicHeight();
        marker.setBounds(-width / 2, -height, width - width / 2, 0);
        return marker;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    protected final void populate()
    {
        _items.clear();
        for (int i = 0; i < size(); i++)
        {
            _items.add(createItem(i));
        }
    }

    @Override
    public boolean onTap(GeoPoint p, MapView mapView)
    {
        Point tap = mapView.getProjection().toPixels(p, null);
        for (int i = 0; i < _items.size(); i++)
        {
            Point marker = mapView.getProjection().toPixels(_items.get(i).getPoint(), null);
            if (_defaultMarker.getBounds().contains(tap.x - marker.x, tap.y - marker.y))
            {
                return onTap(i);
            }
        }
        return false;
    }

    protected boolean onTap(int index)
    {
        return false;
    }
}

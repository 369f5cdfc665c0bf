// Stand-in for com.amazon.geo.maps.MyLocationOverlay of the Amazon Maps API: the user's position,
// taken from the system's location providers while enabled.
package com.amazon.geo.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class MyLocationOverlay extends Overlay
{
    private final LocationManager _locationManager;
    private boolean _enabled;

    public MyLocationOverlay(Context context, MapView mapView)
    {
        _locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean enableMyLocation()
    {
        // This is true whenever a LocationManager exists and no updates are requested, whereas the
        // Maps API's overlay registers with the providers here.
        _enabled = _locationManager != null;
        return _enabled;
    }

    public void disableMyLocation()
    {
        _enabled = false;
    }

    public boolean isMyLocationEnabled()
    {
        return _enabled;
    }

    /** The latest position any enabled provider knows, or null (disabled, none known or not permitted). */
    public Location getLastFix()
    {
        Location last = null;
        if (_enabled)
        {
            try
            {
                for (String provider : _locationManager.getProviders(true))
                {
                    Location location = _locationManager.getLastKnownLocation(provider);
                    if (location != null && (last == null || location.getTime() > last.getTime()))
                    {
                        last = location;
                    }
                }
            }
            catch (SecurityException e)
            {
                last = null;
            }
        }
        return last;
    }
}

/*
 * Implements the map interface on an Amazon Maps MapView. Markers go into three coloured
 * ItemizedOverlay lists: an overlay joins the map's overlay list with its first marker and leaves
 * it when markers are cleared. Degrees are converted to integer microdegrees for each GeoPoint.
 * Tapping a marker shows an info window anchored at its point, and the next tap removes that
 * window. Gesture and control settings, the camera-change listener and camera position are not
 * supported here. Of the lifecycle calls, only onDestroy does work: it unregisters the location
 * listener set by setOnMyLocationChangeListener.
 */
package com.ralvavan.dp.reader.layoutelements.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.amazon.geo.maps.GeoPoint;
import com.amazon.geo.maps.ItemizedOverlay;
import com.amazon.geo.maps.MapController;
import com.amazon.geo.maps.MapView;
import com.amazon.geo.maps.MyLocationOverlay;
import com.amazon.geo.maps.OverlayItem;
import com.amazon.geo.maps.Projection;
import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.model.layoutelements.map.LEMapDescription;
import com.ralvavan.dp.reader.model.layoutelements.map.MapAnnotationDescription;
import com.ralvavan.utils.DeviceUtils;

import java.util.ArrayList;

/**
 * Map view backed by the Amazon Maps API
 */
@SuppressLint("ViewConstructor")
public class MapAmazonMapView extends MapView implements IMapView
{
    /**
     * This controller is taken once at construction and carries every camera move and zoom change
     * below.
     */
    private MapController _amazonMapConroller = getController();
    /**
     * Created eagerly, but it joins the overlay list only when geolocation is enabled.
     */
    private MyLocationOverlay _myLocationMarker = new MyLocationOverlay(getContext(), this);
    private MarkersOverlay _listMarkerRed;
    /**
     * One overlay per pin colour, so each colour keeps its own drawable and item list.
     */
    private MarkersOverlay _listMarkerPurple;
    private MarkersOverlay _listMarkerGreen;

    /**
     * Holds only the most recently added marker; each addMapMarker call overwrites it.
     */
    private OverlayItem _marker;

    /**
     * Kept so that onDestroy can unregister it from the LocationManager.
     */
    private LocationListener _locationListener;

    /**
     * Creates the map view for the current context with a given amazon API key.
     * 
     * @param context The current context.
     * @param apiKey Specifies the application's API key.
     */
    public MapAmazonMapView(Context context, String apiKey)
    {
        super(context, apiKey);

        /* Handles touch events */
        setBuiltInZoomControls(true);
        displayZoomControls(true);
        setClickable(true);

        // The insert index comes from the overlay count at construction: for example, an empty
        // list gives max(-1, 0) = 0 and three overlays give 2. All three colours get the same
        // value, because nothing is added between these lines.
        _listMarkerRed = new MarkersOverlay(getResources().getDrawable(R.drawable.afdpreaderengine_marker_red), Math.max(getOverlays().size() - 1, 0));
        _listMarkerPurple = new MarkersOverlay(getResources().getDrawable(R.drawable.afdpreaderengine_marker_purple), Math.max(getOverlays().size() - 1, 0));
        _listMarkerGreen = new MarkersOverlay(getResources().getDrawable(R.drawable.afdpreaderengine_marker_green), Math.max(getOverlays().size() - 1, 0));

    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev)
    {
        return super.onTrackballEvent(ev);
    }

    @Override
    public View getView()
    {
        return this;
    }

    @Override
    public void changeMapType(LEMapDescription.LEMapType mapType)
    {

        // Only STANDARD turns satellite mode off. A null type matches no branch and leaves the
        // current mode as it is.
        if (mapType == LEMapDescription.LEMapType.STANDARD)
            setSatellite(false);
        else if (mapType == LEMapDescription.LEMapType.SATELLITE)
            setSatellite(true);
        else if (mapType == LEMapDescription.LEMapType.HYBRID)
            // Falls back to satellite on AMAZON
            setSatellite(true);
        else if (mapType == LEMapDescription.LEMapType.TERRAIN)
            // Falls back to satellite on AMAZON
            setSatellite(true);

    }

    @Override
    public void addMapMarker(double lat, double lng, String MarkerTitle, String MarkerDescription, MapAnnotationDescription.MapPinColor pinColor)
    {
        // Example: latitude 48.8566 becomes 48856600 microdegrees.
        GeoPoint geoPoint = new GeoPoint(degreesToMicrodegrees(lat), degreesToMicrodegrees(lng));
        _marker = new OverlayItem(geoPoint, MarkerTitle, MarkerDescription);
        // A pin colour other than RED, VIOLET or GREEN creates the item but adds it to no overlay,
        // so nothing is drawn.
        if (pinColor == MapAnnotationDescription.MapPinColor.RED)
        {
            _listMarkerRed.addMarkerItem(_marker);
            // The colour overlay is inserted into the overlay list only once.
            if (!getOverlays().contains(_listMarkerRed))
                getOverlays().add(_listMarkerRed.getIndexOverlay(), _listMarkerRed);
        }
        else if (pinColor == MapAnnotationDescription.MapPinColor.VIOLET)
        {
            _listMarkerPurple.addMarkerItem(_marker);
            if (!getOverlays().contains(_listMarkerPurple))
                getOverlays().add(_listMarkerPurple.getIndexOverlay(), _listMarkerPurple);
        }
        else if (pinColor == MapAnnotationDescription.MapPinColor.GREEN)
        {
            _listMarkerGreen.addMarkerItem(_marker);
            if (!getOverlays().contains(_listMarkerGreen))
                getOverlays().add(_listMarkerGreen.getIndexOverlay(), _listMarkerGreen);
        }
    }

    @Override
    public void clearAllMarkers()
    {
        // Empties each colour overlay and removes it from the map; the location overlay stays.
        _listMarkerRed.clearMarkerItems();
        _listMarkerPurple.clearMarkerItems();
        _listMarkerGreen.clearMarkerItems();
        getOverlays().remove(_listMarkerRed);
        getOverlays().remove(_listMarkerPurple);
        getOverlays().remove(_listMarkerGreen);
    }

    @Override
    public void setGeolocalisation(boolean enable, boolean btnEnable)
    {
        // Enabling both starts location fixes and adds the location overlay to the map. Disabling
        // only stops the fixes and leaves the overlay in the list.
        if (enable)
        {
            _myLocationMarker.enableMyLocation();
            getOverlays().add(_myLocationMarker);
        }
        else
        {
            _myLocationMarker.disableMyLocation();
        }
    }

    @Override
    public boolean isMyLocationAvailable()
    {
        // True exactly when the location overlay has a last fix.
        return (getMyLocation() != null) ? true : false;
    }

    @Override
    public Location getMyLocation()
    {
        // The last fix held by the location overlay, or null if it has none yet.
        return _myLocationMarker.getLastFix();
    }

    @Override
    public void goToMyLocation()
    {
        // With no fix, this only logs and leaves the camera where it is.
        if (getMyLocation() != null)
        {
            double lat = getMyLocation().getLatitude();
            double lng = getMyLocation().getLongitude();
            GeoPoint myLocation = new GeoPoint(degreesToMicrodegrees(lat), degreesToMicrodegrees(lng));
            _amazonMapConroller.animateTo(myLocation);
            // Zoom is set to the fixed level 17 right after the animation starts.
            _amazonMapConroller.setZoom(17);
        }
        else
            Log.d("Location", "Location value is null!!!");

    }

    @Override
    public boolean isGeolocEnabled()
    {
        return _myLocationMarker.isMyLocationEnabled();
    }

    @Override
    public void animateCameraTo(double lat, double lng)
    {
        GeoPoint target = new GeoPoint(degreesToMicrodegrees(lat), degreesToMicrodegrees(lng));
        _amazonMapConroller.animateTo(target);

    }

    @Override
    public void animateCameraTo(double lat, double lng, float zoom)
    {
        GeoPoint target = new GeoPoint(degreesToMicrodegrees(lat), degreesToMicrodegrees(lng));
        _amazonMapConroller.animateTo(target);
        // The float zoom is cut to an int, so 14.8 becomes level 14.
        _amazonMapConroller.setZoom((int) zoom);
    }

    @Override
    public void moveCameraTo(double lat, double lng)
    {
        GeoPoint target = new GeoPoint(degreesToMicrodegrees(lat), degreesToMicrodegrees(lng));
        _amazonMapConroller.animateTo(target);
    }

    @Override
    public void moveCameraTo(double lat, double lng, float zoom)
    {
        GeoPoint target = new GeoPoint(degreesToMicrodegrees(lat), degreesToMicrodegrees(lng));
        _amazonMapConroller.animateTo(target);
        _amazonMapConroller.setZoom((int) zoom);
    }

    private int degreesToMicrodegrees(double degrees)
    {
        // The cast truncates toward zero: 2.3456789 gives 2345678.9, which is stored as 2345678.
        // Values beyond about ±2147 degrees overflow the int range.
        return (int) (degrees * 1E6);
    }

    private double microdegreesToDegrees(int microdegrees)
    {
        // Dividing by a double gives fractional degrees back: 48856600 becomes 48.8566.
        return microdegrees / 1E6;
    }

    /*
     * Defines marker overlay
     */
    public class MarkersOverlay extends ItemizedOverlay<OverlayItem>
    {
        /**
         * Markers of one colour. ItemizedOverlay reads them through size() and createItem(), so
         * populate() has to run after every change to this list.
         */
        private ArrayList<OverlayItem> _ListMarkers;
        /**
         * The undecorated pin drawable; onTap uses its height to offset the info window.
         */
        private Drawable _marker;

        // Overlay Index in the array of MapView
        private int _indexOverlay;

        private LinearLayout _infoWinLayout;
        /**
         * Only the window from the latest tap is held here, and it is replaced each time a marker
         * is tapped.
         */
        private MapMarkerInfoWindow _infoWindow;

        /**
         * Set when a marker is tapped and cleared when its info window is removed, so a later tap
         * removes the window only once.
         */
        private boolean _isTapped;

        public MarkersOverlay(Drawable defaultMarker, int indexOverlay)
        {
            // put the marker at the bottom and center for an icon
            super(boundCenterBottom(defaultMarker));
            _ListMarkers = new ArrayList<OverlayItem>();
            _indexOverlay = indexOverlay;
            _marker = defaultMarker;
            _isTapped = false;
        }

        /**
         * The position at which addMapMarker inserts this overlay into the map's overlay list.
         */
        public int getIndexOverlay()
        {
            return _indexOverlay;
        }

        public void setIndexOverlay(int indexOverlay)
        {
            _indexOverlay = indexOverlay;
        }

        @Override
        protected OverlayItem createItem(int i)
        {
            // Called while populate() runs, to get the item at each position.
            return _ListMarkers.get(i);
        }

        @Override
        public int size()
        {
            return _ListMarkers.size();
        }

        public void addMarkerItem(OverlayItem marker)
        {
            _ListMarkers.add(marker);
            // populate() rebuilds the overlay's item cache, so a new marker is drawn only after
            // this call.
            populate();
        }

        private void clearMarkerItems()
        {
            _ListMarkers.clear();
            // Clearing also repopulates, so the overlay stops drawing the removed items.
            populate();
        }

        @Override
        public boolean onTap(GeoPoint p, MapView mapView)
        {
            // Compares GeoPoint references, not coordinates. The first item that differs removes
            // an open window, and resetting _isTapped keeps later items in the loop from trying
            // again.
            for (OverlayItem item : _ListMarkers)
            {
                if (item.getPoint() != p)
                {
                    if (_infoWinLayout != null && _isTapped)
                    {
                        _isTapped = false;
                        ((MapView) getView()).removeView(_infoWinLayout);
                        // These calls go to the enclosing map view, turning its built-in zoom
                        // controls back on once the window is gone.
                        setBuiltInZoomControls(true);
                        displayZoomControls(true);
                    }
                }
            }

            // Any window from the previous tap is removed before the base class handles this tap.
            return super.onTap(p, mapView);
        }

        @Override
        protected boolean onTap(int i)
        {

            // Marks a window as open so the next onTap(GeoPoint) takes it down.
            _isTapped = true;

            OverlayItem item = createItem(i);
            // The projection turns the item's GeoPoint into screen pixels in eventPos.
            Projection proj = getProjection();
            Point eventPos = new Point();

            // Project the Geo point to screen point
            proj.toPixels(item.getPoint(), eventPos);

            // Create the info window
            _infoWindow = new MapMarkerInfoWindow(getContext());
            _infoWindow.addInfoWindow(item.getTitle(), item.getSnippet(), true);

            // The info window is wrapped in a centred LinearLayout, which becomes the child added
            // to the map.
            _infoWinLayout = new LinearLayout(getContext());
            _infoWinLayout.setGravity(Gravity.CENTER);
            _infoWinLayout.addView(_infoWindow);

            // The window width is half the display width; on a 1080-pixel-wide screen it is 540.
            // The layout params tie it to the item's GeoPoint, offset by half the window's width
            // and by its height minus the pin height.
            Point deviceSize = DeviceUtils.getDisplaySize(getContext());

            // Anchor the window at the marker position
            MapView.LayoutParams mapParams = new MapView.LayoutParams(deviceSize.x / 2, MapView.LayoutParams.WRAP_CONTENT, item.getPoint(),
                    _infoWindow.getWidth() / 2, _infoWindow.getHeight() - _marker.getBounds().height(), Gravity.BOTTOM | Gravity.CENTER);

            // Add the info window to the map
            ((MapView) getView()).addView(_infoWinLayout, mapParams);

            // move camera with animation
            moveCameraTo(microdegreesToDegrees(item.getPoint().getLatitudeE6()), microdegreesToDegrees(item.getPoint().getLongitudeE6()));

            return super.onTap(i);
        }
    }

    /**
     * Empty here: gesture settings and, below, control settings change nothing on this map.
     */
    @Override
    public void setMapGesturesSettings(boolean enableZoomGest, boolean enableRotateGest, boolean enableScrollGest, boolean enableTiltGest)
    {
    }

    @Override
    public void setMapControlsSettings(boolean enableZoomControl, boolean enableCompass, boolean enableGeolocButton)
    {
    }

    @Override
    public MapCameraPosition getCameraPosition()
    {
        // Always null on this map, so callers that save or restore the camera must handle a null
        // position.
        return null;
    }

    @Override
    public void setOnCameraChangeListener(final MapOnCameraChangeListener mapOnCameraChangeListener)
    {
    }

    @Override
    public void setOnMyLocationChangeListener(final MapOnMyLocationChangeListener mapOnMyLocationChangeListener)
    {
        // The location service supplies fixes to the listener directly, separate from the
        // overlay's own location tracking.
        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);

        // Define the criteria how to select the location provider
        Criteria criteria = new Criteria();

        // Get the location provider (GPS/Cell Tower)
        String provider = locationManager.getBestProvider(criteria, false);

        // Only onLocationChanged does work; each new fix goes straight to the caller's listener.
        LocationListener locationListener = new LocationListener()
        {
            @Override
            public void onLocationChanged(Location location)
            {
                mapOnMyLocationChangeListener.onMyLocationChanged(location);
            }

            /* Remaining overrides unused */
            @Override
            public void onProviderDisabled(String provider)
            {
            }

            @Override
            public void onProviderEnabled(String provider)
            {
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras)
            {
            }
        };

        _locationListener = locationListener;
        // With a minimum time of 0 and a minimum distance of 0, every fix the provider produces is
        // delivered. getBestProvider was called with enabledOnly false, so the chosen provider may
        // be disabled.
        locationManager.requestLocationUpdates(provider, 0, 0, locationListener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        return super.onTouchEvent(ev);
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        // Not needed in AMAZON
    }

    @Override
    public void onResume()
    {
        // Not needed in AMAZON
    }

    @Override
    public void onPause()
    {
        // Not needed in AMAZON
    }

    @Override
    public void onDestroy()
    {
        // The null check and the reset below make a second onDestroy do nothing; the listener
        // exists only after setOnMyLocationChangeListener has run.
        if (_locationListener != null)
        {
            ((LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(_locationListener);
            _locationListener = null;
        }
    }

    @Override
    public void initialize(Context context)
    {
        // Not needed in AMAZON
    }

}

/*
 * Wraps a Google Maps MapView behind the IMapView interface so callers can change the map type,
 * add markers, move the camera, set gestures and controls, and read location even before the map
 * is ready. Most map operations are packaged as a Job and passed to runJob. runJob queues a job
 * while _googleMap is null and runs it at once after that. initialize must be called to request
 * the map asynchronously, and its ready callback stores the GoogleMap and drains the queue in the
 * order jobs were added. Read-only calls such as getCameraPosition, getMyLocation and
 * isGeolocEnabled are not queued; they return null or false until the map is ready.
 */
package com.ralvavan.dp.reader.layoutelements.map;

import static com.google.android.gms.maps.GoogleMap.MAP_TYPE_HYBRID;
import static com.google.android.gms.maps.GoogleMap.MAP_TYPE_NONE;
import static com.google.android.gms.maps.GoogleMap.MAP_TYPE_NORMAL;
import static com.google.android.gms.maps.GoogleMap.MAP_TYPE_SATELLITE;
import static com.google.android.gms.maps.GoogleMap.MAP_TYPE_TERRAIN;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;
import android.view.View;

import com.ralvavan.dp.reader.model.layoutelements.map.LEMapDescription.LEMapType;
import com.ralvavan.dp.reader.model.layoutelements.map.MapAnnotationDescription.MapPinColor;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.CancelableCallback;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap.OnMyLocationChangeListener;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The ViewConstructor lint check is suppressed because the only constructor takes map coordinates
 * and a zoom instead of the standard View constructor signatures.
 */
@SuppressLint("ViewConstructor")
public class MapGoogleMapView extends MapView implements IMapView {

	/**
	 * Null until the ready callback in initialize sets it; this null check decides whether runJob
	 * queues a job or runs it.
	 */
	private GoogleMap _googleMap;
	/**
	 * Jobs waiting for the map. The list is also the lock that runJob and onMapReady share, so a
	 * job cannot be added while the queue is being drained.
	 */
	private List<Job> jobs = new ArrayList<Job>();
	private Location _myLocation;
	/**
	 * Set to true by the listener installed in isMyLocationAvailable on a location update, and
	 * never set back to false.
	 */
	private boolean _isLocationAvailable = false;
	private MapCameraPosition _mapCameraPosition;
	private MarkerOptions _markerOptions;
	/**
	 * Scroll setting chosen through setMapGesturesSettings. updateCamera restores it after an
	 * animation, because scrolling is turned off while the animation runs.
	 */
	private boolean _scrollGesturesEnabled = true;

	/**
	 * A deferred map operation that receives the ready GoogleMap.
	 */
	private interface Job
	{
		void run(GoogleMap map);
	}

	/**
	 * Sets the normal map type and the initial camera through GoogleMapOptions, so the first frame
	 * is centred on latitude/longitude at the given zoom without waiting for a job.
	 */
	public MapGoogleMapView(Context context, double latitude, double longitude, int zoom) {
		super(context, new GoogleMapOptions().mapType(MAP_TYPE_NORMAL)
				.camera(new CameraPosition.Builder().zoom(zoom).target(new LatLng(latitude, longitude)).build()));
	}

	/**
	 * Runs j immediately with the ready map, or queues it. The check and the add both happen under
	 * the jobs lock, so a job added during a concurrent drain waits for the drain and is not lost.
	 */
	public void runJob(Job j) {
		synchronized (jobs) {
			if (_googleMap == null)
				jobs.add(j);
			else
				j.run(_googleMap);
		}
	}

	@Override
	public MapView getView() {
		return this;
	}

	/**
	 * Maps the layout element's map type to the Google Maps constant; for example, TERRAIN gives
	 * MAP_TYPE_TERRAIN. The throw is reached only for an enum value with no case here.
	 */
	int internalMapTypeToAPI (LEMapType type) {
		switch (type) {
		case STANDARD: return MAP_TYPE_NORMAL;
		case SATELLITE: return MAP_TYPE_SATELLITE;
		case TERRAIN: return MAP_TYPE_TERRAIN;
		case HYBRID: return MAP_TYPE_HYBRID;
		}
		throw new RuntimeException ("Unexpected type");
	}

	/**
	 * Reverse mapping used by getCameraPosition. MAP_TYPE_NONE has no internal counterpart and is
	 * reported as STANDARD; any other unknown int throws.
	 */
	LEMapType apiMapTypeToInternal (int mapType) {
		switch (mapType) {
		case MAP_TYPE_NORMAL: return LEMapType.STANDARD;
		case MAP_TYPE_SATELLITE: return LEMapType.SATELLITE;
		case MAP_TYPE_TERRAIN: return LEMapType.TERRAIN;
		case MAP_TYPE_HYBRID: return LEMapType.HYBRID;
		case MAP_TYPE_NONE: return LEMapType.STANDARD;
		}
		throw new RuntimeException ("Unexpected type");
	}


	@Override
	public void changeMapType(final LEMapType mapType) {
		// The conversion happens inside the job, so an unmapped type throws when the job runs,
		// which may be later, inside onMapReady.
		runJob(new Job() { @Override public void run(GoogleMap map) { map.setMapType(internalMapTypeToAPI (mapType)); } });
	}

	@Override
	public void addMapMarker(double latitude, double longitude, String title, String infos, MapPinColor pinColor) {
		final MarkerOptions markerOptions = new MarkerOptions();
		if (pinColor == MapPinColor.RED) {
			markerOptions.position(new LatLng(latitude, longitude)).title(title).snippet(infos).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
		}
		else if (pinColor == MapPinColor.VIOLET) {
			markerOptions.position(new LatLng(latitude, longitude)).title(title).snippet(infos).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_VIOLET));
		}
		else if (pinColor == MapPinColor.GREEN) {
			markerOptions.position(new LatLng(latitude, longitude)).title(title).snippet(infos).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
		}

		_markerOptions = markerOptions;
		// The info window adapter applies to the whole map, so each added marker replaces it with
		// an identical one.
		runJob(new Job() {
			@Override
			public void run(GoogleMap map) {
				map.addMarker(markerOptions);
				map.setInfoWindowAdapter(new InfoWindowAdapter() {

					// Returning null here makes the Maps library keep its default window frame and
					// fill it with the view from getInfoContents.
					@Override
					public View getInfoWindow(Marker marker) {
						return null;
					}

					@Override
					public View getInfoContents(Marker marker) {
						// A fresh view is built for each opened window from the marker's title and
						// snippet, without the bubble background.
						MapMarkerInfoWindow infoWindow = new MapMarkerInfoWindow(getContext());
						infoWindow.addInfoWindow(marker.getTitle(), marker.getSnippet(), false);
						return infoWindow;
					}
				});
			}
		});
	}

	@Override
	public void clearAllMarkers() {
		// Removes everything the map draws on top of its tiles, not only markers added through
		// addMapMarker.
		runJob(new Job() { @Override public void run(GoogleMap map) { map.clear(); } });
	}

	@Override
	public void setGeolocalisation(final boolean enable, final boolean BtnEnable) {
		// enable switches the my-location layer; BtnEnable only controls that layer's button.
		runJob(new Job() {
					@Override public void run(GoogleMap map) {
					// Enable MyLocation Layer of Google Map  
					map.setMyLocationEnabled(enable);

					// Enable / Disable my location button  
					map.getUiSettings().setMyLocationButtonEnabled(BtnEnable);
		}});
	}

	@Override
	public void goToMyLocation() {
		// Reuses getMyLocation, which may switch the location layer on as a side effect, then
		// animates to zoom level 13.
		Location loc = getMyLocation();

		if (loc != null) {
			_myLocation = loc;

			this.animateCameraTo(loc.getLatitude(), loc.getLongitude(), 13);
		} else
			Log.d("Location", "Location value is null!!!");
	}

	@Override
	public Location getMyLocation() {

		// Before the map is ready, no provider is consulted and null is returned.
		if (_googleMap == null)
			return null;

		// Turns the layer on with its button hidden so the map can report a fix. The job runs at
		// once because the map is ready at this point.
		if (!isGeolocEnabled())
			setGeolocalisation(true, false);

		// The map's own fix is preferred; it may still be null just after the layer is enabled,
		// hence the fallback below.
		_myLocation = _googleMap.getMyLocation();

		if (_myLocation != null)
			return _myLocation;
		else {

			// Falls back to the last fix cached by the provider that LocationManager rates best
			// for an empty Criteria. Because enabledOnly is false, disabled providers are
			// included, and the result may still be null.
			LocationManager locationManager = (LocationManager) this.getContext().getSystemService(Context.LOCATION_SERVICE);
			Criteria criteria = new Criteria();
			String provider = locationManager.getBestProvider(criteria, false);
			_myLocation = locationManager.getLastKnownLocation(provider);

			return _myLocation;
		}
	}

	@Override
	public boolean isMyLocationAvailable() {

		if (_googleMap == null)
			return false;

		// Installs a listener that sets the flag on the next location update. The value returned
		// below is whatever earlier updates left, so the first call returns false unless a fix has
		// already arrived. The map holds only one such listener, so this replaces one set by
		// setOnMyLocationChangeListener.
		runJob(new Job() {
			@Override
			public void run(GoogleMap map) {
				map.setOnMyLocationChangeListener(new OnMyLocationChangeListener() {
					@Override
					public void onMyLocationChange(Location loc) {
						_isLocationAvailable = true;
					}
				});
			}
		});

		return _isLocationAvailable;
	}

	@Override
	public boolean isGeolocEnabled() {
		// Returns false both when the map is not ready and when the location layer is off.
		return _googleMap != null ? _googleMap.isMyLocationEnabled() : false;
	}

	/**
	 * Shared by the four camera methods. With animate, animateCamera runs with scrolling locked
	 * during the flight; otherwise moveCamera jumps at once.
	 */
	private void updateCamera(final CameraUpdate update, final boolean animate) {
		runJob(new Job() {
			@Override public void run(final GoogleMap map) {
				if (animate) {
					map.getUiSettings().setScrollGesturesEnabled(false);
					map.animateCamera(update, new CancelableCallback() {
						@Override public void onFinish() {
							// Restores the scroll setting last given to setMapGesturesSettings,
							// which defaults to true.
							map.getUiSettings().setScrollGesturesEnabled(_scrollGesturesEnabled);
						}
						@Override public void onCancel() {
							// A cancelled animation re-enables every gesture instead of restoring
							// the saved scroll setting.
							map.getUiSettings().setAllGesturesEnabled(true);
						}

					});
				} else {
					map.moveCamera(update);
				}
			}
		});
	}

	@Override
	public void animateCameraTo(double latitude, double longitude, float zoomLevel) {
		updateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), zoomLevel), true);
	}

	/**
	 * Without a zoom level the camera keeps its current zoom; the same holds for the moveCameraTo
	 * overload below.
	 */
	@Override
	public void animateCameraTo(double latitude, double longitude) {
		updateCamera(CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude)), true);
	}

	@Override
	public void moveCameraTo(double latitude, double longitude, float zoomLevel) {
		updateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), zoomLevel), false);
	}

	@Override
	public void moveCameraTo(double latitude, double longitude) {
		updateCamera(CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude)), false);
	}

	@Override
	public void setMapGesturesSettings(final boolean zoomGesture, final boolean rotateGesture, final boolean scrollGesture, final boolean tiltGesture) {
		runJob(new Job() {
			@Override public void run(GoogleMap map) {
				map.getUiSettings().setZoomGesturesEnabled(zoomGesture);
				map.getUiSettings().setRotateGesturesEnabled(rotateGesture);
				// Saved so that updateCamera can restore it after an animation has temporarily
				// disabled scrolling.
				_scrollGesturesEnabled = scrollGesture;
				map.getUiSettings().setScrollGesturesEnabled(scrollGesture);
				map.getUiSettings().setTiltGesturesEnabled(tiltGesture);
			}
		});
	}

	@Override
	public void setMapControlsSettings(final boolean zoomControl, final boolean compass, final boolean myLocButton) {
		runJob(new Job() {
			@Override public void run(GoogleMap map) {
				map.getUiSettings().setZoomControlsEnabled(zoomControl);
				map.getUiSettings().setCompassEnabled(compass);
				// setGeolocalisation changes the same button setting, so whichever job runs last
				// decides it.
				map.getUiSettings().setMyLocationButtonEnabled(myLocButton);
			}
		});
	}

	@Override
	public MapCameraPosition getCameraPosition() {
		// Read directly from the map instead of queued, so callers get null until the map is
		// ready.
		if (_googleMap == null)
			return null;

		LEMapType mapType = apiMapTypeToInternal(_googleMap.getMapType());

		// Built from the live camera target and zoom together with the current map type. The
		// result is also kept in _mapCameraPosition.
		_mapCameraPosition = new MapCameraPosition(_googleMap.getCameraPosition().target.latitude, _googleMap.getCameraPosition().target.longitude,
													_googleMap.getCameraPosition().zoom, mapType);
		return _mapCameraPosition;
	}

	@Override
	public void setOnMyLocationChangeListener(final MapOnMyLocationChangeListener mapOnMyLocationChangeListener) {
		runJob(new Job() {
			@Override public void run(GoogleMap map) {
				// Replaces any listener installed by isMyLocationAvailable, which then stops
				// updating its flag.
				map.setOnMyLocationChangeListener(new OnMyLocationChangeListener() {
					@Override
					public void onMyLocationChange(Location myLocation) {
						mapOnMyLocationChangeListener.onMyLocationChanged(myLocation);
					}
				});
			}});
	}

	@Override
	public void setOnCameraChangeListener(final MapOnCameraChangeListener mapOnCameraChangeListener) {
		runJob(new Job() { 
			@Override public void run(GoogleMap map) {
				map.setOnCameraChangeListener(new OnCameraChangeListener() {
					@Override
					public void onCameraChange(CameraPosition mapCamPos) {
						// Passes a position rebuilt from the map by getCameraPosition, which also
						// carries the map type, instead of the callback's own CameraPosition.
						mapOnCameraChangeListener.onCameraChanged(getCameraPosition());
					}
				});
			}
		});
	}

	@Override
	public void initialize(Context context) {
		try {
			// Initializes the Maps library before the map is requested. If anything here throws,
			// the exception is only printed and queued jobs never run.
			MapsInitializer.initialize(this.getContext());
			
			this.getMapAsync(new OnMapReadyCallback() {				
				@Override
				public void onMapReady(GoogleMap googleMap) {
					// Assigned before the drain, so once this line runs, runJob stops queuing new
					// jobs.
					_googleMap = googleMap;
				    
					// Drains the queue under the lock in insertion order, then empties it, so each
					// queued job runs once.
					synchronized (jobs) {
						for (Job j : jobs)
							j.run(googleMap);
						jobs.clear();
					}					
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

package com.ralvavan.dp.reader.layoutelements.map;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.View;

import com.ralvavan.dp.reader.model.layoutelements.map.LEMapDescription;
import com.ralvavan.dp.reader.model.layoutelements.map.MapAnnotationDescription;

/**
 * Contract shared by the map back ends; MapAmazonMapView implements it, and its camera position,
 * listener and gesture methods may do nothing or return null.
 */
public interface IMapView
{
	/**
	 * Called before any other method; the Amazon implementation ignores it.
	 */
	public void initialize(Context context);

	/**
	 * Lifecycle calls mirror the hosting activity and should be forwarded in the same order; the
	 * Amazon implementation ignores all of them.
	 */
	public void onCreate(Bundle bundle);

	public void onResume();

	public void onPause();

	/**
	 * After this the view should not be used again.
	 */
	public void onDestroy();

	/**
	 * return the View of the Map (MapView instance)
	 * 
	 * @return
	 */
	View getView();

	/**
	 * Changes map type (STANDARD, SATELLITE, HYBRID or TERRAIN)
	 * 
	 * @param mapType
	 */
	void changeMapType(LEMapDescription.LEMapType mapType);

	/**
	 * Adds a marker on the map using latitude, longitude, and marker title, description, color
	 * 
	 * @param lat
	 * @param lng
	 * @param MarkerTitle
	 * @param MarkerDescription
	 * @param pinColor
	 */
	void addMapMarker(double lat, double lng, String MarkerTitle, String MarkerDescription, MapAnnotationDescription.MapPinColor pinColor);

	/**
	 * Removes all the map markers
	 */
	void clearAllMarkers();

	/**
	 * Enable/disable geolocalisation
	 * 
	 * @param enable
	 * @param btnEnable
	 */
	void setGeolocalisation(boolean enable, boolean btnEnable);

	/**
	 * return is user location is available
	 * 
	 * @return
	 */
	boolean isMyLocationAvailable();

	/**
	 * Gets user position (null if not enabled), use isMyLocationAvailable() to check for availability
	 * 
	 * @return
	 */
	Location getMyLocation();

	/**
	 * Animates the camera to user current location
	 */
	void goToMyLocation();

	/**
	 * Check if geolocalisation is enabled
	 * 
	 * @return
	 */
	boolean isGeolocEnabled();

	/**
	 * Animate camera to a given position
	 * 
	 * @param lat
	 * @param lng
	 */
	void animateCameraTo(double lat, double lng);

	/**
	 * Animate camera to a given position with given zoom value
	 * 
	 * @param lat
	 * @param lng
	 * @param zoom
	 */
	void animateCameraTo(double lat, double lng, float zoom);

	/**
	 * Moves camera to a given position without any animation
	 * 
	 * @param lat
	 * @param lng
	 */
	void moveCameraTo(double lat, double lng);

	/**
	 * Moves camera to a given position with given zoom value without any animation
	 * 
	 * @param lat
	 * @param lng
	 * @param zoom
	 */
	void moveCameraTo(double lat, double lng, float zoom);

	/**
	 * Sets gestures settings of the map
	 * 
	 * @param enableZoomGest
	 * @param enableRotateGest
	 * @param enableScrollGest
	 * @param enableTiltGest
	 */
	void setMapGesturesSettings(boolean enableZoomGest, boolean enableRotateGest, boolean enableScrollGest, boolean enableTiltGest);

	/**
	 * Sets map controls settings
	 * 
	 * @param enableZoomControl
	 * @param enableCompass
	 * @param enableGeolocButton
	 */
	void setMapControlsSettings(boolean enableZoomControl, boolean enableCompass, boolean enableGeolocButton);

	/**
	 * Return map camera position (lat, lng, zoom, mapType) (returns null on amazon device)
	 * 
	 * @return
	 */
	MapCameraPosition getCameraPosition();

	/**
	 * Set listener on moving map
	 * 
	 * @param mapOnCameraChangeListener
	 */
	void setOnCameraChangeListener(MapOnCameraChangeListener mapOnCameraChangeListener);

	/**
	 * Set listener to user location update
	 * 
	 * @param mapOnMyLocationChangeListener
	 */
	void setOnMyLocationChangeListener(MapOnMyLocationChangeListener mapOnMyLocationChangeListener);
}

/*
 * Holds one latitude and longitude pair as a serializable value, filled either by the two-argument
 * constructor or by the setters.
 */
package com.ralvavan.dp.reader.model.layoutelements.map;

import java.io.Serializable;

/**
 * Serializable GPS position (latitude, longitude in degrees) of a map's start view or pin.
 */
public class MapCoordinatesGPS implements Serializable {

	/**
	 * Fixes the serialized form's version, so saved instances stay readable while the fields keep
	 * their shape.
	 */
	private static final long serialVersionUID = 1L;

	private double _latitude;
	private double _longitude;

	/**
	 * Leaves both coordinates at 0 until the setters fill them.
	 */
	public MapCoordinatesGPS() {
	}

	public MapCoordinatesGPS(double latitude, double longitude) {
		_latitude = latitude;
		_longitude = longitude;
	}

	public double getLatitude() {
		return _latitude;
	}

	public void setLatitude(double latitude) {
		_latitude = latitude;
	}

	public double getLongitude() {
		return _longitude;
	}

	public void setLongitude(double longitude) {
		_longitude = longitude;
	}

	@Override
	public String toString() {
		return "MapCoordinatesGPS [_latitude=" + _latitude + ", _longitude=" + _longitude + "]";
	}
}

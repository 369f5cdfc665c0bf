/*
 * Holds the initial view of a map: a GPS center, a latitudinal and a longitudinal extent in
 * meters, and a zoom level. The three-argument constructor builds the center from raw coordinates
 * and sets the zoom, leaving both meter values at 0.
 */
package com.ralvavan.dp.reader.model.layoutelements.map;

import java.io.Serializable;

public class MapStartPosition implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private MapCoordinatesGPS _latLng;
	
	private double _latitudinalMeters;
	private double _longitudinalMeters;

	private int _zoom;
	
	/**
	 * Leaves the center null and every number at 0 until the setters run.
	 */
	public MapStartPosition() {
	}

    /**
     * Example: new MapStartPosition(48.85, 2.35, 12) gives a center at latitude 48.85 and
     * longitude 2.35, zoom 12, and both meter fields at 0.
     */
    public MapStartPosition(double latitude, double longitude, int zoom) {
        super();
        _latLng = new MapCoordinatesGPS(latitude, longitude);
        _zoom = zoom;
    }

	public MapCoordinatesGPS getLatLng() {
		return _latLng;
	}
	
	public void setLatLng(MapCoordinatesGPS latLng) {
		_latLng = latLng;
	}
	
	public double getLatitudinalMeters() {
		return _latitudinalMeters;
	}

	public void setLatitudinalMeters(double latitudinalMeters) {
		_latitudinalMeters = latitudinalMeters;
	}

	public double getLongitudinalMeters() {
		return _longitudinalMeters;
	}

	public void setLongitudinalMeters(double longitudinalMeters) {
		_longitudinalMeters = longitudinalMeters;
	}

	public int getZoom() {
		return _zoom;
	}

	public void setZoom(int zoom) {
		_zoom = zoom;
	}

	@Override
	public String toString() {
		return "MapStartPosition [_latLng=" + _latLng + ", _latitudinalMeters=" + _latitudinalMeters 
				+ ", _longitudinalMeters=" + _longitudinalMeters + ", _zoom=" + _zoom + "]";
	}
}

/*
 * Holds a map camera state as one serializable value: centre latitude and longitude, zoom, and map
 * type. The full-screen map activity reads one from its intent and returns one to its caller. The
 * no-argument constructor leaves the coordinates and zoom at 0 and the type null until the setters
 * fill them in.
 */
package com.ralvavan.dp.reader.layoutelements.map;

import com.ralvavan.dp.reader.model.layoutelements.map.LEMapDescription;

import java.io.Serializable;

/**
 * Contains map camera position info (center lat,lng, zoom value and map type)
 */
public class MapCameraPosition implements Serializable
{
	/**
	 * A fixed UID lets Java serialization accept stored or passed data as long as the field layout
	 * stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	private double _lat;
	private double _lng;
	private float _zoom;
	private LEMapDescription.LEMapType _mapType;

	public MapCameraPosition()
	{

	}

	public MapCameraPosition(double lat, double lng, float zoom, LEMapDescription.LEMapType mapType)
	{
		_lat = lat;
		_lng = lng;
		_zoom = zoom;
		_mapType = mapType;
	}

	public double getLat()
	{
		return _lat;
	}

	public double getLng()
	{
		return _lng;
	}

	public float getZoom()
	{
		return _zoom;
	}

	public LEMapDescription.LEMapType getMapType()
	{
		return _mapType;
	}

	public void setLat(double lat)
	{
		this._lat = lat;
	}

	public void setLng(double lng)
	{
		this._lng = lng;
	}

	public void setZoom(float zoom)
	{
		this._zoom = zoom;
	}

	public void setMapType(LEMapDescription.LEMapType mapType)
	{
		this._mapType = mapType;
	}
}

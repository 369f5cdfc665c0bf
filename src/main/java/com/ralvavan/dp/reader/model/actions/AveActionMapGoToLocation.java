/*
 * Holds where a map element's camera should go, as an action: the center as latitude and
 * longitude, the zoom level and the map type. The no-argument constructor only sets the action
 * type, and each value is filled through its setter afterwards.
 */
package com.ralvavan.dp.reader.model.actions;

import com.ralvavan.dp.reader.model.layoutelements.map.LEMapDescription;

/**
 * Moves a map element's camera: center, zoom and map type (as the full screen map left it).
 */
public class AveActionMapGoToLocation extends AveActionDescription
{
    private static final long serialVersionUID = 1L;

    private double _latitude;
    private double _longitude;
    private float _zoom;
    /**
     * Null until setMapType is called, since no default map type is assigned; latitude, longitude
     * and zoom likewise stay 0 until set.
     */
    private LEMapDescription.LEMapType _mapType;

    public AveActionMapGoToLocation()
    {
        super(SPECIAL_ACTION_TYPE_MAP_GOTO_LOCATION);
    }

    public double getLatitude()
    {
        return _latitude;
    }

    public void setLatitude(double latitude)
    {
        _latitude = latitude;
    }

    public double getLongitude()
    {
        return _longitude;
    }

    public void setLongitude(double longitude)
    {
        _longitude = longitude;
    }

    public float getZoom()
    {
        return _zoom;
    }

    public void setZoom(float zoom)
    {
        _zoom = zoom;
    }

    public LEMapDescription.LEMapType getMapType()
    {
        return _mapType;
    }

    public void setMapType(LEMapDescription.LEMapType mapType)
    {
        _mapType = mapType;
    }
}

/*
 * Immutable latitude and longitude pair, used as a GeoBox corner; no range check is made.
 */
package com.ralvavan.dp.connection.model.search;

/**
 * A geographical position, in degrees.
 */
public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}

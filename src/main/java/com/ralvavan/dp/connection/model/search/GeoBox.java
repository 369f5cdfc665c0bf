package com.ralvavan.dp.connection.model.search;

/**
 * A geographical box given by two corners.
 */
public class GeoBox {

    /**
     * The corners are stored as given. Nothing checks their order or that they aren't null.
     */
    public final LatLng topLeft;
    public final LatLng bottomRight;

    public GeoBox(LatLng topLeft, LatLng bottomRight) {
        this.topLeft = topLeft;
        this.bottomRight = bottomRight;
    }
}

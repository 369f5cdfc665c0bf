/*
 * Callback contract that receives each new device location reported by the map.
 */
package com.ralvavan.dp.reader.layoutelements.map;

import android.location.Location;

public interface MapOnMyLocationChangeListener {
	void onMyLocationChanged(Location myLocation);
}

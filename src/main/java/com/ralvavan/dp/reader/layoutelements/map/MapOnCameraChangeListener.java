/*
 * Callback contract for camera moves, delivering the new position as a MapCameraPosition.
 */
package com.ralvavan.dp.reader.layoutelements.map;

public interface MapOnCameraChangeListener {
	
	void onCameraChanged(MapCameraPosition mapCamPos);

}

/*
 * Holds one map marker: its GPS position, pin color, whether its callout is shown, and its title
 * and subtitle text. LEMapDescription collects these through setAnnotations, and MapPinColor
 * converts between integer codes and colors.
 */
package com.ralvavan.dp.reader.model.layoutelements.map;

import java.io.Serializable;

public class MapAnnotationDescription implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private MapCoordinatesGPS _latLng;

	private MapPinColor _pinColor;
	
	/**
	 * Defaults to false until setShowCallOut is called.
	 */
	private boolean _isCallOutShowed;

    private String _title;
    private String _subTitle;

    public MapCoordinatesGPS getLatLng() {
		return _latLng;
	}

	public void setLatLng(MapCoordinatesGPS latLng) {
		this._latLng = latLng;
	}

	public MapPinColor getPinColor() {
		return _pinColor;
	}

	public void setPinColor(MapPinColor mapPinColor) {
		this._pinColor = mapPinColor;
	}

	public boolean isCallOutShowed() {
		return _isCallOutShowed;
	}

	public void setShowCallOut(boolean isCallOutShowed) {
		this._isCallOutShowed = isCallOutShowed;
	}

    public String getTitle() {
        return _title;
    }

    public void setTitle(String title) {
        _title = title;
    }

    public String getSubTitle() {
        return _subTitle;
    }

    public void setSubTitle(String subTitle) {
        _subTitle = subTitle;
    }

    /**
     * Builds the text from all five fields; fields that were never set print as null.
     */
    @Override
	public String toString() {
		return "MapAnnotationDescription [_latLng=" + _latLng + ", _pinColor=" + _pinColor + ", _isShowCallOut=" + _isCallOutShowed
				+ ", _title=" + _title + ", _subTitle=" + _subTitle + "]";
	}

	/**
     * MapPinColor enum.
     *
     */
    public static enum MapPinColor {
        RED(0), VIOLET(1), GREEN(2);
        private int _value;

        MapPinColor(int value) {
            this._value = value;
        }

        public int getValue() {
            return this._value;
        }
        
        /**
         * Only 0 and 1 are matched; every other code, including negative ones, gives GREEN.
         */
        public static MapPinColor getPinColor(int value){
            return value == 0 ? RED : value == 1 ? VIOLET : GREEN;
        }
    }
}

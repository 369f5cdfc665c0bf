package com.ralvavan.xml.screen;

/**
 * A device the comic is laid out for, as its "device" element describes it; its type names the
 * cinematic made for it.
 */
public class AveDevice {

	private String _name;
	private String _type;
	private float _width;
	private float _height;
	private float _scaleText;
	private String _version;

	// Getter
	public String getType () {
		// Null until setType is called; it is the only value this class gives back.
		return (_type);
	}

	// Setter
	public void setName (String name) {
		_name = name;
	}

	public void setType (String type) {
		_type = type;
	}

	public void setWidth (float width) {
		_width = width;
	}

	public void setHeight (float height) {
		_height = height;
	}

	public void setScaleText (float scaleText) {
		_scaleText = scaleText;
	}

	public void setVersion (String version) {
		_version = version;
	}
}

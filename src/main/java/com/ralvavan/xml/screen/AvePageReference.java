/*
 * Plain record for one page of a comic, holding its ID, display name, file and thumbnail names,
 * size, colour, flags and position, with no behaviour beyond getters and setters.
 */
package com.ralvavan.xml.screen;

public class AvePageReference {

	/**
	 * AveComic.addPageReference uses this as its map key, so it must be set before the reference
	 * is added.
	 */
	private String _pageID;
	private String _name;
	private String _fileName;
	private String _thumbnail;
	private String _backgroundColor;
	/**
	 * The double-page and censored flags are kept as raw strings, with no parsing to boolean here.
	 */
	private String _double;
	private String _censored;
	private float _width;
	private float _height;
	private int _position;
	
	// Getter
	public String getPageID () {
		return (_pageID);
	}

	public String getName () {
		return (_name);
	}

	public String getFileName () {
		return (_fileName);
	}

	public String getThumbnail () {
		return (_thumbnail);
	}

	public String getBackgroundColor () {
		return (_backgroundColor);
	}
	
	public String getDouble () {
		return (_double);
	}

	public String getCensored () {
		return (_censored);
	}
	
	public float getWidth () {
		return (_width);
	}

	public float getHeight () {
		return (_height);
	}
	
	public int getPosition () {
		return (_position);
	}	

	// Setter
	public void setPageID (String pageID) {
		_pageID = pageID;
	}

	public void setName (String name) {
		_name = name;
	}

	public void setFileName (String fileName) {
		_fileName = fileName;
	}

	public void setThumbnail (String thumbnail) {
		_thumbnail = thumbnail;
	}

	public void setBackgroundColor (String backgroundColor) {
		_backgroundColor = backgroundColor;
	}
	
	public void setDouble (String tdouble) {
		_double = tdouble;
	}

	public void setCensored (String censored) {
		_censored = censored;
	}
	
	public void setWidth (float width) {
		_width = width;
	}

	public void setHeight (float height) {
		_height = height;
	}		
	
	public void setPosition (int position) {
		_position = position;
	}
}

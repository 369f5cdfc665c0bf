/*
 * Styles one gallery group with a fill color, a text color and optional image and separator
 * strings, all mutable. A group is chosen for images by AVEGallery.getGroupOf.
 */
package com.ralvavan.dp.reader.model.gallery;

import android.graphics.Color;

import java.io.Serializable;

public class AVEGalleryGroup implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Starts as opaque white, while the text color starts at 0, which is a fully transparent color
	 * int on Android.
	 */
	private int _color = Color.WHITE;
	private int _textColor;
	private String _image;
	private String _separator;
	
	
	public int getColor() {
		return _color;
	}

	public void setColor(int color) {
		this._color = color;
	}

	public int getTextColor() {
		return _textColor;
	}

	public void setTextColor(int textColor) {
		this._textColor = textColor;
	}

	public String getImage() {
		return _image;
	}

	public void setImage(String image) {
		this._image = image;
	}

	public String getSeparator() {
		return _separator;
	}

	public void setSeparator(String separator) {
		this._separator = separator;
	}

	@Override
	public String toString() {
		return "AVEGalleryGroup [_color=" + _color + ", _textColor="
				+ _textColor + ", _image=" + _image + ", _separator="
				+ _separator + "]";
	}
	
}

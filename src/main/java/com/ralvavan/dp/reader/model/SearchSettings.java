package com.ralvavan.dp.reader.model;

import android.graphics.Color;

/**
 * Informations of the search settings
 */
public class SearchSettings {

	private HighlightStyle _highlightStyle;

	/**
	 * The default highlight is half-transparent blue with no border colour.
	 */
	public SearchSettings() {
		_highlightStyle = new HighlightStyle();
		_highlightStyle.setAlpha(0.5f);
		_highlightStyle.setColor(Color.BLUE);
		_highlightStyle.setBorderColor(null);

	}

	/**
	 * Return the style the highlighted word
	 * @return
	 */
	public HighlightStyle getHighlightStyle() {
		return _highlightStyle;
	}

	/**
	 * Set the new style of the highlighted word
	 * @param highlightStyle 
	 */
	public void setHighlightStyle(HighlightStyle highlightStyle) {
		this._highlightStyle = highlightStyle;
	}

}

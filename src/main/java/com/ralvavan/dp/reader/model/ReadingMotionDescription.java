package com.ralvavan.dp.reader.model;

import android.graphics.Color;

/**
 * Define the ReadingMotion description
 * 
 * @see ReadingMotion
 */
public class ReadingMotionDescription {

	private boolean _showOverlay;

	private int _backgroundColor;
	private float _borderWidth;
	private int _borderColor;

	private float _shadowOffsetX;
	private float _shadowOffsetY;
	private float _shadowBlur;
	private int _shadowColor;

	private String _statTag;

	public ReadingMotionDescription() {

	}

	/**
	 * True if the overlay has to be shown during zoom, false otherwise
	 * 
	 * @return
	 */
	public boolean isShowOverlay() {
		return _showOverlay;
	}

	/**
	 * Sets if the overlay has to be shown during zoom
	 * 
	 * @param showOverlay
	 */
	public void setShowOverlay(boolean showOverlay) {
		this._showOverlay = showOverlay;
	}

	/**
	 * The color of the background
	 * 
	 * @return
	 */
	public int getBackgroundColor() {
		return _backgroundColor;
	}

	/**
	 * Sets the color of the background
	 * 
	 * @param backgroundColor
	 */
	public void setBackgroundColor(int backgroundColor) {
		this._backgroundColor = backgroundColor;
	}

	/**
	 * The width of the border
	 * 
	 * @return
	 */
	public float getBorderWidth() {
		return _borderWidth;
	}

	/**
	 * Sets the width of the border
	 * 
	 * @param borderWidth
	 */
	public void setBorderWidth(float borderWidth) {
		this._borderWidth = borderWidth;
	}

	/**
	 * The color of the border
	 * 
	 * @return
	 */
	public int getBorderColor() {
		return _borderColor;
	}

	/**
	 * Sets the color of the border
	 * 
	 * @param borderColor
	 */
	public void setBorderColor(int borderColor) {
		this._borderColor = borderColor;
	}

	/**
	 * The shadow offset on the X axis
	 * 
	 * @return
	 */
	public float getShadowOffsetX() {
		return _shadowOffsetX;
	}

	/**
	 * Sets the shadow offset on the X axis
	 * 
	 * @param shadowOffsetX
	 */
	public void setShadowOffsetX(float shadowOffsetX) {
		this._shadowOffsetX = shadowOffsetX;
	}

	/**
	 * The shadow offset on the Y axis
	 * 
	 * @return
	 */
	public float getShadowOffsetY() {
		return _shadowOffsetY;
	}

	/**
	 * Sets the shadow offset on the Y axis
	 * 
	 * @param shadowOffsetY
	 */
	public void setShadowOffsetY(float shadowOffsetY) {
		this._shadowOffsetY = shadowOffsetY;
	}

	/**
	 * The intensity of the shadow blur
	 * 
	 * @return
	 */
	public float getShadowBlur() {
		return _shadowBlur;
	}

	/**
	 * Sets the intensity of the shadow blur
	 * 
	 * @param shadowBlur
	 */
	public void setShadowBlur(float shadowBlur) {
		this._shadowBlur = shadowBlur;
	}

	/**
	 * The color of the shadow
	 * 
	 * @return
	 */
	public int getShadowColor() {
		return _shadowColor;
	}

	/**
	 * Sets the color of the shadow
	 * 
	 * @param shadowColor
	 */
	public void setShadowColor(int shadowColor) {
		this._shadowColor = shadowColor;
	}

    /**
     * Sets the stat tag
     *
     * @param value  The value to assign
     */
    public void setStatTag(String value)
    {
    	_statTag = value;
    }

    /**
     * Returns the stat tag
     *
     * @return stat tag
     */
    public String getStatTag()
    {
    	return _statTag;
    }

	/**
	 * Create a default ReadingMotionDescription
	 *
	 * @return ReadingMotionDescription with a default values
	 */
	public static ReadingMotionDescription createReadingMotionDescription() {
	    // The background alpha 76 out of 255 gives about 30% opacity. The border and shadow
	    // colours are fully opaque greys.
	    final ReadingMotionDescription readingMotionDesc = new ReadingMotionDescription();
	    readingMotionDesc.setShowOverlay(true);
	    readingMotionDesc.setBackgroundColor(Color.argb(76, 255, 255, 255));
	    readingMotionDesc.setBorderColor(Color.rgb(216, 216, 216));
	    readingMotionDesc.setShadowColor(Color.rgb(191, 191, 191));
	    readingMotionDesc.setShadowBlur(5.0f);
	    readingMotionDesc.setShadowOffsetX(5.0f);
	    readingMotionDesc.setShadowOffsetY(5.0f);
	    readingMotionDesc.setBorderWidth(5.0f);
	
	    return readingMotionDesc;
	}

}

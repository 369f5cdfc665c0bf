package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

public class LEFrameDescription extends LayoutElementDescription {

	private static final long serialVersionUID = -138172207639164275L;

	public static final int FRAME_TYPE_SIMPLE = 0;

	public static final int FRAME_TYPE_GRADIANT = 1;
	
	public static final int FRAME_TYPE_COMPLEX = 2;

	public static final String GRADIENT_DIR_TOP = "top";
	public static final String GRADIENT_DIR_LEFT = "left";
	
	private int _color = 0;
	private int _color1 = 0;
	private int _color2 = 0;
	private String _gradientDirection = GRADIENT_DIR_LEFT;

	/**
	 * Package-private; a non-null value is only used when no solid or gradient color is set.
	 */
	String colors = null;
	

	public int getColor() {
		return _color;
	}

	public void setColor(int color){
		this._color=color;
	}

	/**
	 * Do a shallow copy of current instance
	 * 
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Object clone() {
		LEFrameDescription elem = (LEFrameDescription) super.clone();
		// Carries the unique id over to the copy so both refer to the same element.
		elem._uniqueId = _uniqueId;
		return elem;
	}

	/**
	 * the color number 1
	 * 
	 * @param color
	 */
	public void setColor1(int color) {
		_color1 = color;
	}

	public int getColor1() {
		return _color1;
	}

	/**
	 * the color number 2 (in case of a gradient)
	 * 
	 * @param color
	 */
	public void setColor2(int color) {
		_color2 = color;
	}

	public int getColor2() {
		return _color2;
	}

	/**
	 * the Gradient's direction (left or top)
	 * 
	 * @param direction
	 */
	public void setGradientDirection(String direction) {
		_gradientDirection = direction;
	}

	public String getGradientDirection() {
		return _gradientDirection;
	}

	/**
	 * Zero counts as no color. E.g. _color=0, _color1=_color2=5 gives SIMPLE; _color1=5, _color2=7
	 * gives GRADIANT.
	 */
	public int getFrameType() {
		int result = FRAME_TYPE_SIMPLE;

		// a single color, or two identical non-zero colors, gives a simple frame
		if ((_color != 0) || (_color1 != 0 && _color1 == _color2)) {
			if (_color == 0) {
				// Side effect: a simple frame with only _color1 set copies it into _color, so
				// getColor returns it afterwards.
				_color = _color1;
			}
		} else if ((_color1 != 0 || _color2 != 0) && _color1 != _color2) {
			result = FRAME_TYPE_GRADIANT;
		} else if (colors != null) {
			result = FRAME_TYPE_COMPLEX;
		}

		return result;
	}
	
	public void setColors(String colors) {
		this.colors = colors;
	}

}

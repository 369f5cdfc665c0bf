/*
 * Holds the parsed settings of a toggle button: images for the default and selected states, when a
 * touch counts, initial selection, greying and highlighting, and an optional colour overlay. Raw
 * numbers from the source become a touch type through LEToggleTouchType.getTouchType and a
 * PorterDuff blend mode through ColorOverlay.setBlendMode(int).
 */
package com.ralvavan.dp.reader.model.layoutelements;

import android.graphics.PorterDuff;
import android.os.Build;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

public class LEToggleButtonDescription extends LayoutElementDescription{


	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = -3588330865549062521L;

	public enum LEToggleTouchType {

		OnRelease(0),
		OnTouch(1);

		private int _value;

		LEToggleTouchType(int value) {
			this._value = value;
		}

		public int getValue() {
			return _value;
		}

		/**
		 * Only 1 maps to OnTouch; 0 and every other value, such as 2 or -1, map to OnRelease. As a
		 * result, getValue round-trips only 0 and 1.
		 */
		public static LEToggleTouchType getTouchType(int value){

			return 1 == value ? OnTouch : OnRelease;
		}
	}

	/**
	 * Non-static inner class, so it can only be built from an existing LEToggleButtonDescription
	 * instance.
	 */
	public class ColorOverlay {
		private FileSource _overlay;
		private PorterDuff.Mode _blendMode;
		private int _color;
		private int _colorChannel;
		public PorterDuff.Mode getBlendMode() {
			return _blendMode;
		}

		public void setBlendMode(PorterDuff.Mode blendMode) {
			_blendMode = blendMode;
		}

		public void setBlendMode(int rawBlendMode) {
			// Before Honeycomb the raw value is ignored and SRC_OVER is always used. From
			// Honeycomb on, 1 selects MULTIPLY, while 0 or any other value selects SRC_ATOP.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				switch (rawBlendMode) {
					case 0:
						// keep "default" SRC_ATOP flag
						this._blendMode = PorterDuff.Mode.SRC_ATOP;
						break;
					case 1:
						this._blendMode = PorterDuff.Mode.MULTIPLY;
						break;
					default:
						this._blendMode = PorterDuff.Mode.SRC_ATOP;
				}
			} else {
				this._blendMode = PorterDuff.Mode.SRC_OVER;
			}
		}

		public int getColor() {
			return _color;
		}

		public void setColor(int color) {
			_color = color;
		}

		public int getColorChannel() {
			return _colorChannel;
		}

		public void setColorChannel(int colorChannel) {
			_colorChannel = colorChannel;
		}

		public FileSource getOverlay() {
			return _overlay;
		}

		public void setOverlay(FileSource overlay) {
			_overlay = overlay;
		}
	}

	// Files

	/**
	 * Path of the default image to display
	 */
	private FileSource _defaultImage = null;

	/**
	 * Path of the selected image to display
	 */
	private FileSource _selectedImage = null;

	// Parameters

	/**
	 * Touch type of the button (on touch / on release)
	 */
	private LEToggleTouchType _touchType = LEToggleTouchType.OnRelease;

	/**
	 * Determines if the button should be grayed when pressed
	 */
	private boolean _grayedWhenPressed = true;

	/**
	 * Determines if the button is initially selected
	 */
	private boolean _isInitialySelected = false;

	/**
	 * Stays null until setColorOverlay is called, so readers must check it before use.
	 */
	private ColorOverlay _colorOverlay = null;
	/**
	 * Starts at -1 and is read and written through the overriding channel accessors below, so this
	 * element keeps its own value.
	 */
	private int _channel = -1;
	private boolean _needHighlight;

	public FileSource getDefaultImage() {
		return _defaultImage;
	}

	public void setDefaultImage(FileSource defaultImage) {
		_defaultImage = defaultImage;
	}

	public FileSource getSelectedImage() {
		return _selectedImage;
	}

	public void setSelectedImage(FileSource selectedImage) {
		_selectedImage = selectedImage;
	}

	public LEToggleTouchType getTouchType() {
		return _touchType;
	}

	public void setTouchType(LEToggleTouchType touchType) {
		_touchType = touchType;
	}

	public boolean isGrayedWhenPressed() {
		return _grayedWhenPressed;
	}

	public void setGrayedWhenPressed(boolean grayedWhenPressed) {
		_grayedWhenPressed = grayedWhenPressed;
	}

	@Override
	public void setChannel(int channel) {
		this._channel = channel;
	}

	@Override
	public int getChannel() {
		return _channel;
	}

	public void setInitialySelected(boolean isInitialySelected) {
		_isInitialySelected = isInitialySelected;
	}

	public boolean isInitialySelected() {
		return _isInitialySelected;
	}

	public ColorOverlay getColorOverlay() {
		return _colorOverlay;
	}

	public void setColorOverlay(ColorOverlay colorOverlay) {
		_colorOverlay = colorOverlay;
	}

	public void setNeedHighlight(boolean needHighlight) {
		_needHighlight = needHighlight;
	}

	public boolean needHighlight(){
        return _needHighlight;
    }

}

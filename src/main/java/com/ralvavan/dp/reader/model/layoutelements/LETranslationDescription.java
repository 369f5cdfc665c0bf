/*
 * Holds the data for a translation layout element: the translated text, a text style (font family,
 * size, horizontal and vertical alignment) and a bubble style (background color and type, text
 * color, shadow). The two nested style classes only hold values, and each of their constructors
 * passes every argument through the matching setter. The outer class keeps references to them. A
 * separate flag records whether a translation is present, and it is set apart from the text
 * itself.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

public class LETranslationDescription extends LayoutElementDescription {

	private static final String LOG_TAG = "LETranslationDescription";

	private String _translation;
	/**
	 * Null until setTextStyle is called; no default style is built, so readers of getTextStyle
	 * must handle null.
	 */
	private TranslationTextStyle _textStyle;
	/**
	 * Null until setBubbleStyle is called, like the text style.
	 */
	private TranslationBubbleStyle _bubbleStyle;
	/**
	 * Starts false and only setHasTranslation changes it; setting or clearing the text does not
	 * update it, so callers keep the two in step themselves.
	 */
	private boolean _hasTranslation = false;
	
	public String getTranslation() {
		return _translation;
	}

	public void setTranslation(String translation) {
		this._translation = translation;
	}

	public TranslationTextStyle getTextStyle() {
		return _textStyle;
	}

	public void setTextStyle(TranslationTextStyle textStyle) {
		this._textStyle = textStyle;
	}

	public TranslationBubbleStyle getBubbleStyle() {
		return _bubbleStyle;
	}

	public void setBubbleStyle(TranslationBubbleStyle bubbleStyle) {
		this._bubbleStyle = bubbleStyle;
	}
	
	public boolean hasTranslation() {
		return _hasTranslation;
	}
	
	public void setHasTranslation(boolean hasTranslation) {
		this._hasTranslation = hasTranslation;		
	}
	
	public static class TranslationTextStyle {
		private String _horizontalAlign;
		private String _verticalAlign;
		private String _fontFamily;
		/**
		 * Stays 0 until set, but the constructor always overwrites it with its argument.
		 */
		private int _fontSize = 0;
		
		/**
		 * Argument order differs from field order: font family and size come first, then
		 * horizontal and vertical alignment.
		 */
		public TranslationTextStyle(String fontFamily,int fontSize, String horizontalAlign, String verticalAlign) {
			setFontFamily(fontFamily);
			setFontSize(fontSize);
			setHorizontalAlign(horizontalAlign);
			setVerticalAlign(verticalAlign);
		}

		public String getFontFamily() {
			return _fontFamily;
		}
		public void setFontFamily(String fontFamily) {
			this._fontFamily = fontFamily;
		}
		public int getFontSize() {
			return _fontSize;
		}
		public void setFontSize(int fontSize) {
			this._fontSize = fontSize;
		}
		public String getHorizontalAlign() {
			return _horizontalAlign;
		}
		public void setHorizontalAlign(String horizontalAlign) {
			this._horizontalAlign = horizontalAlign;
		}
		public String getVerticalAlign() {
			return _verticalAlign;
		}
		public void setVerticalAlign(String verticalAlign) {
			this._verticalAlign = verticalAlign;
		}
	}
	
	public static class TranslationBubbleStyle {
		private String _backgroundColor;
		private String _backgroundType;
		private String _textColor;
		/**
		 * Read through shadow() rather than an is or get accessor.
		 */
		private boolean _shadow;
		
		public TranslationBubbleStyle(String backgroundColor,
				String backgroundType, String textColor, boolean shadow) {
			setBackgroundColor(backgroundColor);
			setBackgroundType(backgroundType);
			setTextColor(textColor);
			setShadow(shadow);
		}

		public String getBackgroundColor() {
			return _backgroundColor;
		}
		public void setBackgroundColor(String backgroundColor) {
			this._backgroundColor = backgroundColor;
		}
		public String getBackgroundType() {
			return _backgroundType;
		}
		public void setBackgroundType(String backgroundType) {
			this._backgroundType = backgroundType;
		}
		public String getTextColor() {
			return _textColor;
		}
		public void setTextColor(String textColor) {
			this._textColor = textColor;
		}
		public boolean shadow() {
			return _shadow;
		}
		public void setShadow(boolean shadow) {
			this._shadow = shadow;
		}
	}
}

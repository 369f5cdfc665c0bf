/*
 * Holds the data of a comic image layout element: locations of paneling, translation and font
 * resources, a font scale, a width and height, a separate Size value, a spread index, and left and
 * right file sources. Each field is read and written only through its plain accessor with no
 * checks, so until a setter runs, the value stays at the Java default of null, 0 or 0f.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

public class LEImageComicsDescription extends LayoutElementDescription {

	private static final long serialVersionUID = -1L;
	private String _panelingUrl;
	private String _translationUrl;
	private String _fontFolderUrl;
	private float _fontScale;
	private int _width;
	private int _height;
	/**
	 * Kept apart from _width and _height; setting either one never updates the other.
	 */
	private Constants.Size _size;
	private int _spreadIndex;
	/**
	 * The left and right sources are set separately, and either can stay null.
	 */
	private FileSource _leftFileSource;
	private FileSource _rightFileSource;

	public LEImageComicsDescription() {
		super();
	}

	public String getPanelingUrl() {
		return _panelingUrl;
	}

	public void setPanelingUrl(String panelingUrl) {
		this._panelingUrl = panelingUrl;
	}

	public String getTranslationUrl() {
		return _translationUrl;
	}

	public void setTranslationUrl(String translationUrl) {
		this._translationUrl = translationUrl;
	}

	public String getFontFolderUrl() {
		return _fontFolderUrl;
	}

	public void setFontFolderUrl(String fontFolderUrl) {
		this._fontFolderUrl = fontFolderUrl;
	}

	public float getFontScale() {
		return _fontScale;
	}

	public void setFontScale(float fontScale) {
		this._fontScale = fontScale;
	}

	public int getWidth() {
		return _width;
	}

	public void setWidth(int width) {
		_width = width;
	}

	public int getHeight() {
		return _height;
	}

	public void setHeight(int height) {
		_height = height;
	}

	public Constants.Size getSize() {
		return _size;
	}

	public void setSize(Constants.Size size) {
		this._size = size;
	}

	public int getSpreadIndex() {
		return _spreadIndex;
	}

	public void setSpreadIndex(int spreadIndex) {
		_spreadIndex = spreadIndex;
	}

	public FileSource getLeftFileSource() {
		return _leftFileSource;
	}

	public void setLeftFileSource(FileSource leftFileSource) {
		_leftFileSource = leftFileSource;
	}

	public FileSource getRightFileSource() {
		return _rightFileSource;
	}

	public void setRightFileSource(FileSource rightFileSource) {
		_rightFileSource = rightFileSource;
	}

}

/*
 * Stores the look of a gallery view: colors, slider and group sizes, image names for its buttons
 * and slider, a folder, caption CSS, and the ordered list of group styles that
 * AVEGallery.getGroupOf picks from. All fields are plain mutable properties with no checks.
 */
package com.ralvavan.dp.reader.model.gallery;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AVEGalleryDescription implements Serializable {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Color and size fields are ints that stay 0 until they are set; nothing here validates their
	 * range.
	 */
	private int _backgroundColor;
	private int _textColorSortButton;
	private int _fullScreenBackgroundColor;
	private int _fullScreenCaptionColor;
	private int _sliderWidth;
	private int _groupsHeight;
	/**
	 * Image and text fields are strings that stay null until they are set.
	 */
	private String _backgroundImage;
	private String _fullScreenButtonImage;
	private String _imageSortButton;
	private String _imageDetailButton;
	private String _imageGalleryButton;
	private String _imageQuitButton;
	private String _sliderImageRight;
	private String _sliderImageLeft;
	private String _sliderImageCursor;
	private String _folder;
	private String _fullscreenCaptionCSS;
	/**
	 * Starts as an empty list. getGroupOf uses its size as a modulo divisor, so at least one group
	 * must be added before grouping.
	 */
	private List<AVEGalleryGroup> _groups = new ArrayList<>();
		

	public String getBackgroundImage() {
		return _backgroundImage;
	}

	public void setBackgroundImage(String backgroundImage) {
		this._backgroundImage = backgroundImage;
	}

	public int getSliderWidth() {
		return _sliderWidth;
	}

	public void setSliderWidth(int sliderWidth) {
		this._sliderWidth = sliderWidth;
	}

	public String getSliderImageLeft() {
		return _sliderImageLeft;
	}

	public void setSliderImageLeft(String sliderImageLeft) {
		this._sliderImageLeft = sliderImageLeft;
	}

	public String getSliderImageRight() {
		return _sliderImageRight;
	}

	public void setSliderImageRight(String sliderImageRight) {
		this._sliderImageRight = sliderImageRight;
	}

	public String getSliderImageCursor() {
		return _sliderImageCursor;
	}

	public void setSliderImageCursor(String sliderImageCursor) {
		this._sliderImageCursor = sliderImageCursor;
	}

	public String getImageSortButton() {
		return _imageSortButton;
	}

	public void setImageSortButton(String imageSortButton) {
		this._imageSortButton = imageSortButton;
	}

	public String getFullScreenButtonImage() {
		return _fullScreenButtonImage;
	}

	public void setFullScreenButtonImage(String fullScreenButtonImage) {
		this._fullScreenButtonImage = fullScreenButtonImage;
	}

	public String getImageDetailButton() {
		return _imageDetailButton;
	}

	public void setImageDetailButton(String imageDetailButton) {
		this._imageDetailButton = imageDetailButton;
	}

	public String getImageGalleryButton() {
		return _imageGalleryButton;
	}

	public void setImageGalleryButton(String imageGalleryButton) {
		this._imageGalleryButton = imageGalleryButton;
	}

	public String getImageQuitButton() {
		return _imageQuitButton;
	}

	public void setImageQuitButton(String imageQuitButton) {
		this._imageQuitButton = imageQuitButton;
	}

	/**
	 * Returns the live list, so changes made through it affect this description directly.
	 */
	public List<AVEGalleryGroup> getGroups() {
		return _groups;
	}

	/**
	 * Replaces the list reference. Passing null makes addAveGroup and getGroupOf throw
	 * NullPointerException later.
	 */
	public void setGroups(List<AVEGalleryGroup> groups) {
		this._groups = groups;
	}
	
	public int getGroupsHeight() {
		return _groupsHeight;
	}

	public void setGroupsHeight(int groupsHeight) {
		this._groupsHeight = groupsHeight;
	}

	/**
	 * Appends to the current list. Order matters because getGroupOf picks a group by index modulo
	 * the list size; with three groups, the fourth run of values reuses the first group.
	 */
	public void addAveGroup(AVEGalleryGroup group) {
		_groups.add(group);
	}
	
	public String getFolder() {
		return _folder;
	}

	public void setFolder(String folder) {
		this._folder = folder;
	}
	
	public int getBackgroundColor() {
		return _backgroundColor;
	}

	public void setBackgroundColor(int backgroundColor) {
		this._backgroundColor = backgroundColor;
	}

	public int getTextColorSortButton() {
		return _textColorSortButton;
	}

	public void setTextColorSortButton(int textColorSortButton) {
		this._textColorSortButton = textColorSortButton;
	}

	public int getFullScreenBackgroundColor() {
		return _fullScreenBackgroundColor;
	}

	public void setFullScreenBackgroundColor(int fullScreenBackgroundColor) {
		this._fullScreenBackgroundColor = fullScreenBackgroundColor;
	}

	public int getFullScreenCaptionColor() {
		return _fullScreenCaptionColor;
	}

	public void setFullScreenCaptionColor(int fullScreenCaptionColor) {
		this._fullScreenCaptionColor = fullScreenCaptionColor;
	}

	public String getFullscreenCaptionCSS() {
		return _fullscreenCaptionCSS;
	}

	public void setFullscreenCaptionCSS(String fullscreenCaptionCSS) {
		this._fullscreenCaptionCSS = fullscreenCaptionCSS;
	}
	
}

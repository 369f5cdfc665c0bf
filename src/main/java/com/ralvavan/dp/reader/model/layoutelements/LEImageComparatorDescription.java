/*
 * Describes a before-and-after image comparison: two captions, flags for full-screen use and for
 * showing captions, and two ordered lists of Image entries, each holding a main image file source
 * and a thumbnail. Each list is created with the object and the same list object is kept from then
 * on; the setters copy elements into it and the getters return it directly, so changes made
 * through a returned list show up in this description.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LEImageComparatorDescription extends LayoutElementDescription {

	private static final long serialVersionUID = -6092942476888014845L;

	private boolean _isFullScreenable = false;
	
	private boolean _isCaptionShown = false;
	
	/**
	 * Captions start empty rather than null.
	 */
	private String _beforeCaption = "";
	private String _afterCaption = "";
	
	/**
	 * Both lists keep insertion order and can differ in length.
	 */
	private List<Image> _beforeImages = new ArrayList<Image>();
	private List<Image> _afterImages = new ArrayList<Image>();
	
	public LEImageComparatorDescription() {
		super();
	}

	public boolean isFullScreenable() {
		return _isFullScreenable;
	}

	public void setFullScreenable(boolean isFullScreenable) {
		this._isFullScreenable = isFullScreenable;
	}

	public boolean isCaptionShown() {
		return _isCaptionShown;
	}

	public void setCaptionShown(boolean isCaptionShown) {
		this._isCaptionShown = isCaptionShown;
	}

	public String getBeforeCaption() {
		return _beforeCaption;
	}

	public void setBeforeCaption(String beforeText) {
		this._beforeCaption = beforeText;
	}

	public String getAfterCaption() {
		return _afterCaption;
	}

	public void setAfterCaption(String afterText) {
		this._afterCaption = afterText;
	}

	public List<Image> getBeforeImages() {
		return _beforeImages;
	}

	public void setBeforeImages(List<Image> beforeImages) {
		// Copies the elements into the existing list. Passing the list returned by getBeforeImages
		// leaves it as it is, and a null argument throws after the
		// clear.
		if (beforeImages == this._beforeImages) {
			return;
		}
		this._beforeImages.clear();
		this._beforeImages.addAll(beforeImages);
	}
	
	public void addBeforeImage(Image beforeImage) {
		if (_beforeImages != null){
			this._beforeImages.add(beforeImage);
		}
	}


	public List<Image> getAfterImages() {
		return _afterImages;
	}

	public void setAfterImages(List<Image> afterImages) {
		// Same clear-then-copy as setBeforeImages: passing getAfterImages() leaves the list as it is, and
		// null throws after clearing.
		if (afterImages == this._afterImages) {
			return;
		}
		this._afterImages.clear();
		this._afterImages.addAll(afterImages);
	}
	
	public void addAfterImage(Image afterImage) {
		if (_afterImages != null){
			this._afterImages.add(afterImage);
		}
	}

	/**
	 * An inner class, so each Image needs an enclosing description to be created, as in
	 * description.new Image(), and serializing an Image also writes out that enclosing
	 * description.
	 */
	public class Image implements Serializable{

		private static final long serialVersionUID = -8283846302104170693L;
		
		FileSource _image;
		FileSource _thumbnail;
		
		public FileSource getImage() {
			return _image;
		}

		public FileSource getThumbnail() {
			return _thumbnail;
		}

		public void setImage(FileSource fileSource) {
			_image = fileSource;
		}
		
		public void setThumbnail(FileSource fileSource) {
			_thumbnail = fileSource;
		}
	}
	
}

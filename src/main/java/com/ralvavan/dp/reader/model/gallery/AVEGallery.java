/*
 * Holds a gallery's images and the sort options offered for it, and groups the images for display.
 * sortImagesBy reorders the image list in place and records the sorting type. getDataCompared and
 * getGroupOf then read that type, so grouping only matches the current order after a sort.
 * getGroupOf also reads the groups of the description set through setGalleryDescription.
 */
package com.ralvavan.dp.reader.model.gallery;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class AVEGallery implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private List<LEImageDescription> _imageCollection;
	/**
	 * Kept as an int, so a fractional gallery scale is truncated when it is stored.
	 */
	private int _maxGalleryScale;
	private String _path;
	private AVEGalleryDescription _galleryDescription;
	private List<AVEGallerySort> _sorts = new ArrayList<>();
	/**
	 * Starts empty, so getDataCompared returns null and the comparator treats all images as equal
	 * until sortImagesBy sets a known type.
	 */
	private String _sortingType;
	
	public AVEGallery(String path) {
		super();
		_imageCollection = new ArrayList<>();
		_sortingType = "";
		setPath(path);
	} 
	
	public List<LEImageDescription> getImageCollection() {
		return _imageCollection;
	}

	/**
	 * Appends each image through addImageDescription rather than replacing the list, so the
	 * maximum scale stays current.
	 */
	public void setImageCollection(List<LEImageDescription> imageCollection) {
		for (LEImageDescription imageDesc : imageCollection)
			addImageDescription(imageDesc);
	}

	public AVEGalleryDescription getGalleryDescription() {
		return _galleryDescription;
	}

	public void setGalleryDescription(AVEGalleryDescription galleryDescription) {
		_galleryDescription = galleryDescription;
	}

	/**
	 * The larger of the new scale and the current maximum is cast to int. For example, a scale of
	 * 2.7 against a maximum of 1 stores 2.
	 */
	public void addImageDescription(LEImageDescription desc) {
		if(_imageCollection.add(desc))
			_maxGalleryScale = (int) (desc.getGalleryScale() > _maxGalleryScale ? desc.getGalleryScale() : _maxGalleryScale);
	}

    public void addSort(AVEGallerySort sort) {
        _sorts.add(sort);
    }
	
	/**
	 * Returns a new list holding the same image objects, typed as layout elements; adding to or
	 * removing from it leaves the gallery unchanged.
	 */
	public List<LayoutElementDescription> getAllLayoutElementDescription() {
		List<LayoutElementDescription> descriptions = new ArrayList<>();
		for (LEImageDescription current : _imageCollection) {
			descriptions.add (current);
		}
		return descriptions;
	}
	
	/**
	 * Returns the index of the first image whose display name equals the argument. A name that is
	 * not found, or an empty gallery, gives 0, the same as a match on the first image.
	 */
	public int getPositionOf(String imageDisplay) {
		int i;
		for(i = 0 ; i < _imageCollection.size() && ! _imageCollection.get(i).getDisplayName().equals(imageDisplay) ; i++);
		i = i < _imageCollection.size() ? i : 0;
		return i;		
	}

    public List<AVEGallerySort> getSorts() {
        return _sorts;
    }

    /**
     * Matches names exactly and returns the first hit, or null if there is none; the argument must
     * not be null because equals is called on it.
     */
    public AVEGallerySort getSortNamed(String name) {
        int indice;
        for(indice = 0 ; indice < _sorts.size() && ! name.equals(_sorts.get(indice).getName()) ; indice++);
        return indice < _sorts.size() ? _sorts.get(indice) : null;
    }

    /**
     * Walks the images in their current order and counts each point where the compared value
     * differs from the previous image's, stopping at the first image equal to the argument. For
     * values A, A, B, C and argument "C", the count is 2; with two groups, 2 % 2 picks group 0. An
     * empty group list makes the modulo divide by zero.
     */
    public AVEGalleryGroup getGroupOf(String dataCompared) {
		int group = 0;
		
		for(int i = 0 ; i < _imageCollection.size() ; i++) {
			if(i > 0 && ! Objects.equals(getDataCompared(_imageCollection.get(i)), getDataCompared(_imageCollection.get(i - 1)))) {
				group++;
			}
			if(dataCompared.equals(getDataCompared(_imageCollection.get(i)))) {
				break;
			}
		}
		
		return  _galleryDescription.getGroups().get(group % _galleryDescription.getGroups().size());
	}

    /**
     * Sorting by date groups by year only, so images with different dates in the same year share a
     * value. For example, a year of 1999 becomes "1999". A null date, or any unknown sorting type,
     * gives null.
     */
    public String getDataCompared(LEImageDescription imageDesc) {
        String result = null;
        if (_sortingType.equals("author")) result = imageDesc.getDataAuthor();
        else if (_sortingType.equals("date") && imageDesc.getDataDate() != null)
            result = imageDesc.getDataYear() + "";
        else if (_sortingType.equals("title")) result = imageDesc.getDataTitle();
        return result;
    }

	/**
	 * The type is stored before sorting because the comparator reads the field on each comparison.
	 * Collections.sort is stable, so an unknown type, which compares every pair as 0, leaves the
	 * order unchanged.
	 */
	public void sortImagesBy(String sortingType) {
        _sortingType = sortingType;
		Collections.sort(_imageCollection, new Comparator<LEImageDescription>() {

			@Override
			public int compare(LEImageDescription lhs, LEImageDescription rhs) {
                int result = 0;

                // Null operands and null fields sort after set ones and compare as equal among
                // themselves, so such images keep their relative place in the stable sort.
                if (lhs == null || rhs == null) {
                    result = nullOrder(lhs, rhs);
                } else {
                    if (_sortingType.equals("author")) {
                        result = lhs.getDataAuthor() == null || rhs.getDataAuthor() == null
                                ? nullOrder(lhs.getDataAuthor(), rhs.getDataAuthor())
                                : lhs.getDataAuthor().compareToIgnoreCase(rhs.getDataAuthor());
                    } else if (_sortingType.equals("date")) {
                        result = lhs.getDataDate() == null || rhs.getDataDate() == null
                                ? nullOrder(lhs.getDataDate(), rhs.getDataDate())
                                : lhs.getDataDate().compareTo(rhs.getDataDate());
                    } else if (_sortingType.equals("title")) {
                        result = lhs.getDataTitle() == null || rhs.getDataTitle() == null
                                ? nullOrder(lhs.getDataTitle(), rhs.getDataTitle())
                                : lhs.getDataTitle().compareToIgnoreCase(rhs.getDataTitle());
                    }
                }

                return result;
			}
		});
	}

	/**
	 * Puts nulls last. (null, x) gives 1, (x, null) gives -1, and two nulls give 0. Callers only
	 * use it when at least one side is null.
	 */
	private static int nullOrder(Object a, Object b) {
		if (a == null) return b == null ? 0 : 1;
		return b == null ? -1 : 0;
	}

	/**
	 * Widens the stored int maximum, so any fraction dropped when it was stored is not recovered.
	 */
	public float getMaxGalleryScale() {
		return _maxGalleryScale;
	}
	
	public String getPath() {
		return _path;
	}

	public void setPath(String path) {
		this._path = path;
	}

}

/*
 * Models a spread: a Page built from an ordered list of sub-pages that sit side by side. Most
 * getters fall back on the sub-pages when the spread's own inherited field is empty, join their
 * values with ";" or combine them, and cache the result in that field, so later changes to the
 * sub-pages are not seen until a setter clears the field. Size and x offsets follow the list
 * order, and parceling writes the base Page fields before the sub-page list.
 */
package com.ralvavan.dp.reader.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.locations.ReaderLocation;

import java.util.ArrayList;
import java.util.List;

public class Spread extends Page {

    public static final Parcelable.Creator<Spread> CREATOR = new Parcelable.Creator<Spread>() {

        @Override
        public Spread createFromParcel(Parcel in) {
            return new Spread(in);
        }

        @Override
        public Spread[] newArray(int size) {
            return new Spread[size];
        }
    };

    /**
     * Sub-pages in left-to-right order; list position decides each page's x offset and its place
     * in every joined value.
     */
    private List<Page> _pages = new ArrayList<Page>();

    public Spread() {
    }

    public Spread(Page page) {
        super(page);
    }

    public List<Page> getPages() {
        return _pages;
    }

    public int getNumberOfPages() {
        return (_pages != null ? _pages.size() : 0);
    }

    public void setPages(List<Page> pages) {
        this._pages = pages;
    }

    @Override
    public String getIndex() {
        // Derived only when there are at least two sub-pages, so a one-page spread with no own
        // index returns null or "". Example: sub-page indices "3" and "4" give "3;4".
        if ((_index == null || _index.equals("")) && _pages.size() > 1) {
            String result = "";
            for (int i = 0; i < _pages.size(); i++) {
                result += _pages.get(i).getIndex();
                if (i != _pages.size() - 1) {
                    result += ";";
                }
            }
            _index = result;
        }
        return _index;
    }

    @Override
    public String getFileName() {
        // Same rule as getIndex: joined only for two or more sub-pages.
        if ((_fileName == null || _fileName.equals("")) && _pages.size() > 1) {
            String result = "";
            for (int i = 0; i < _pages.size(); i++) {
                result += _pages.get(i).getFileName();
                if (i != _pages.size() - 1) {
                    result += ";";
                }
            }
            _fileName = result;
        }
        return _fileName;
    }

    @Override
    public String getPreviewFilePath() {
        // Sub-pages with a null preview add nothing. Because an empty result becomes null below,
        // an all-null spread is not cached and is rebuilt on every call.
        if ((_previewFilePath == null || _previewFilePath.equals("")) && _pages.size() > 0) {
            String result = "";
            for (int i = 0; i < _pages.size(); i++) {
                if (_pages.get(i).getPreviewFilePath() != null) {
                    result += _pages.get(i).getPreviewFilePath();
                    if (i != _pages.size() - 1) {
                        result += ";";
                    }
                }
            }
            _previewFilePath = result;
        }

        if (TextUtils.isEmpty(_previewFilePath)) {
            _previewFilePath = null;
        }

        return _previewFilePath;
    }

    @Override
    public void setPreviewFilePath(String preview) {
        this._previewFilePath = preview;
    }

    @Override
    public String getName() {
        // Unlike getIndex, the name is derived even for a single sub-page.
        if ((_name == null || _name.equals("")) && _pages.size() > 0) {
            String result = "";
            for (int i = 0; i < _pages.size(); i++) {
                result += _pages.get(i).getName();
                if (i != _pages.size() - 1) {
                    result += ";";
                }
            }
            _name = result;
        }
        return _name;
    }

    @Override
    public void setName(String name) {
        this._name = name;
    }

    @Override
    public String getThumbnailFilePath() {
        if ((_thumbnailFilePath == null || _thumbnailFilePath.equals("")) && _pages.size() > 0) {
            String result = "";
            for (int i = 0; i < _pages.size(); i++) {
                result += _pages.get(i).getThumbnailFilePath();
                if (i != _pages.size() - 1) {
                    result += ";";
                }
            }
            _thumbnailFilePath = result;
        }

        return _thumbnailFilePath;
    }

    @Override
    public void setThumbnailFilePath(String thumbnail) {
        this._thumbnailFilePath = thumbnail;
    }

    @Override
    public String getBackgroundColor() {
        // Takes the first non-empty colour from the sub-pages' own fields, not from their getters;
        // if none has one, "#ffffff" is cached.
        if (TextUtils.isEmpty(_backgroundColor) && _pages.size() > 0) {
            int size = _pages.size();
            for (int i = 0; i < size; i++) {
                String backgroundColor = _pages.get(i)._backgroundColor;
                if (!TextUtils.isEmpty(backgroundColor)) {
                    _backgroundColor = backgroundColor;
                    return backgroundColor;
                }
            }

            _backgroundColor = "#ffffff";
        }

        return _backgroundColor;
    }

    @Override
    public void setBackgroundColor(String backgroundColor) {
        this._backgroundColor = backgroundColor;
    }

    @Override
    public Constants.Size getSize() {
        // Width is the sum of the sub-page widths and height is the tallest one. Example: 600x800
        // and 600x900 give 1200x900. Calling setSize(null) forces a new calculation.
        if (_size == null && _pages.size() > 0) {
            double height = 0;
            double width = 0;
            for (int i = 0; i < _pages.size(); i++) {
                width += _pages.get(i).getSize().width;
                height = Math.max(height, _pages.get(i).getSize().height);
            }

            _size = new Constants.Size(width, height);
        }

        return _size;
    }

    @Override
    public float getOriginalScale() {
        // The spread uses the first sub-page's scale, or 1 when it has no sub-pages.
        return (_pages.size() > 0 ? _pages.get(0).getOriginalScale() : 1f);
    }

    @Override
    public void setSize(Constants.Size size) {
        this._size = size;
    }

    /**
     * Sums the widths of the sub-pages before subPageIndex. Example: widths 600 and 500 give 0 for
     * index 0 and 600 for index 1. An index above the page count throws.
     */
    public float getOffsetXForPageAtIndex(int subPageIndex) {
        float offsetX = 0;

        for (int i = 0; i < subPageIndex; i++) {
            offsetX += _pages.get(i).getSize().width;
        }

        return offsetX;
    }

    @Override
    public int getIndexInPDF() {
        // Whenever there are sub-pages this returns -1 and replaces any value given to
        // setIndexInPDF; per-page values come from getIndexRangeInPDF.
        if (_pages.size() > 0) {
            _indexInPDF = -1;
        }

        return _indexInPDF;
    }

    @Override
    public void setIndexInPDF(int indexInPDF) {
        _indexInPDF = indexInPDF;
    }

    /**
     * Returns one entry per sub-page, in list order. With no sub-pages, splitting "" gives a
     * one-element array holding an empty string.
     */
    public String[] getIndexRangeInPDF() {
        String result = "";
        for (int i = 0; i < _pages.size(); i++) {
            result += _pages.get(i).getIndexInPDF();
            if (i != _pages.size() - 1) {
                result += ";";
            }
        }

        return result.split(";");
    }

    @Override
    public String getPageIndex() {
        // Joined even for a single sub-page, like getName.
        if ((_pageIndex == null || _pageIndex.equals("")) && _pages.size() > 0) {
            String result = "";
            for (int i = 0; i < _pages.size(); i++) {
                result += _pages.get(i).getPageIndex();
                if (i != _pages.size() - 1) {
                    result += ";";
                }
            }
            _pageIndex = result;
        }
        return _pageIndex;
    }

    public void setLayoutElements(List<LayoutElementDescription> layoutElements) {
        this._layoutElements = layoutElements;
    }

    @Override
    public List<LayoutElementDescription> getLayoutElements() {
        return _layoutElements;
    }

    @Override
    public List<ReadingMotion> getReadingMotions() {
        return _readingMotions;
    }

    @Override
    public String toString() {
        return "\nSpread [[id=" + _index + ", fileName=" + _fileName + ", preview=" + _previewFilePath + ", name=" + _name + ", thumbnail=" + _thumbnailFilePath + ", backgroundColor=" + _backgroundColor
                + ", layoutElements=" + _layoutElements + ", readingMotions=" + _readingMotions + ", size=" + _size + ", indexInPDF=" + _indexInPDF + ", pages=" + _pages + "]\n";
    }

    /**
     * @param currentPageIndex
     * @return the X value (in the global coordinate system of the spread) of the subpage at the given index.
     */
    public float getXPositionForPage(int currentPageIndex) {
        // Same sum as getOffsetXForPageAtIndex: the x of a sub-page is the width of all pages to
        // its left.
        float x = 0;
        for (int i = 0; i < currentPageIndex; i++) {
            x += _pages.get(i).getSize().width;
        }
        return x;
    }

    public int getIndexForPage(Page page) {
        // Matches by reference (==), not equals, so an equal but distinct Page object gives -1.
        int result = -1;
        for (int i = 0; i < _pages.size(); i++) {
            if (_pages.get(i) == page) {
                result = i;
                break;
            }
        }
        return result;
    }

    @Override
    public void setParentLayout(Layout parentLayout) {
        // The base setter runs first so that _parentLayout holds the new layout before it is
        // passed to every sub-page.
        super.setParentLayout(parentLayout);

        for (Page page : _pages) {
            page.setParentLayout(_parentLayout);
        }
    }

    public Page getPageDescription() {
        return new Page(this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Order must match the Parcel constructor: base Page fields first, then the sub-page list.
        dest.writeList(_pages);
    }

    protected Spread(Parcel in) {
        super(in);
        // Reads the list into the already created _pages, using this class's loader to rebuild the
        // Parcelable entries.
        in.readList(_pages, Spread.class.getClassLoader());
    }

    @Override
    public List<ReaderLocation> getLocationList() {
        List<ReaderLocation> locations;
        // Without sub-pages the spread's own locations are used; otherwise the sub-page locations
        // are concatenated in list order and null entries are skipped.
        if (_pages.isEmpty()) {
            locations = super.getLocationList();
        } else {
            locations = new ArrayList<ReaderLocation>();
            for (Page currentPage : _pages) {
                if (null != currentPage) {
                    locations.addAll(currentPage.getLocationList());
                }
            }
        }
        return locations;
    }

    @Override
    public ReaderLocation[] getLocations() {
        // Builds the array from getLocationList, so it follows the same sub-page rules.
        List<ReaderLocation> locations = getLocationList();
        return locations.toArray(new ReaderLocation[locations.size()]);
    }
}

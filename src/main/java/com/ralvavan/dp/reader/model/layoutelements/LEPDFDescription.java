/*
 * Describes a layout element that shows a region of one PDF page: the page index, the source
 * rectangle in absolute and relative form, the file source, the page size, background image paths,
 * and a flag for tiling only when scaled. The copy constructor copies the frame, the source
 * rectangle, the hidden state and user interaction only. clone() starts from super.clone(),
 * restores the unique id, and gives the copy its own clones of both rectangles.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

public class LEPDFDescription extends LayoutElementDescription implements Cloneable {

    private static final long serialVersionUID = -2789130308363614097L;
    private Constants.Rect _srcRect;
    private Constants.Rect _srcRectRelative;
    private int _pageIndex;
    private boolean _isTileOnlyWhenScaledEnabled;
    private FileSource _fileSource;
    private Constants.Size _pdfPageSize;
    private String _backgroundImagePath;
    private String _backgroundThumbPath;

    public LEPDFDescription() {
        super();
        // Page 0 unless setPageIndex is called.
        _pageIndex = 0;
    }

    public LEPDFDescription(LEPDFDescription leDesc) {
        super();
        // A null argument leaves a blank element, as if the default constructor had been used.
        if (leDesc != null) {
            this.setRelativeFrame(leDesc.getRelativeFrame(), leDesc.getOriginalPageSize());
            // The rectangle is shared by reference with the source element, unlike in clone().
            this.setSrcRect(leDesc.getSrcRect());
            this.setHidden(leDesc.isHidden());
            this.setUserInteractionEnable(leDesc.isUserInteractionEnable());
        }
    }

    public Constants.Rect getSrcRect() {
        return _srcRect;
    }

    public void setSrcRect(Constants.Rect srcRect) {
        this._srcRect = srcRect;
    }

    public void setSrcRectRelative(Constants.Rect srcRectRelative) {
        this._srcRectRelative = srcRectRelative;
    }

    public Constants.Rect getSrcRectRelative() {
        return _srcRectRelative;
    }

    public void setPageIndex(int pageIndex) {
        this._pageIndex = pageIndex;
    }

    public int getPageIndex() {
        return _pageIndex;
    }

    public void setFileSource(FileSource parserFileSource) {
        this._fileSource = parserFileSource;
    }

    public FileSource getFileSource() {
        return _fileSource;
    }

    public void setTileOnlyWhenScaledEnabled(boolean isTileOnlyWhenScaledEnabled) {
        this._isTileOnlyWhenScaledEnabled = isTileOnlyWhenScaledEnabled;
    }

    public boolean isTileOnlyWhenScaledEnabled() {
        return _isTileOnlyWhenScaledEnabled;
    }

    @Override
    public Object clone() {
        // Other references such as the file source and page size are left as super.clone() returns
        // them; only the two rectangles are replaced below.
        LEPDFDescription elem = (LEPDFDescription) super.clone();

        // unique Id is not cloned !!!
        elem._uniqueId = this._uniqueId;

        // deep clone of the srcRect
        if (_srcRect != null)
            elem._srcRect = (Constants.Rect) _srcRect.clone();

        // deep clone of the srcRectRelative
        if (_srcRectRelative != null)
            elem._srcRectRelative = (Constants.Rect) _srcRectRelative.clone();

        return elem;

    }

    public Constants.Size getPdfPageSize() {
        return _pdfPageSize;
    }

    public void setPdfPageSize(Constants.Size pdfPageSize) {
        this._pdfPageSize = pdfPageSize;
    }

    public String getBackgroundImagePath() {
        return _backgroundImagePath;
    }

    public void setBackgroundImagePath(String path) {
        this._backgroundImagePath = path;
    }

    public String getBackgroundThumbPath() {
        return _backgroundThumbPath;
    }

    public void setBackgroundThumbPath(String path) {
        this._backgroundThumbPath = path;
    }

}

/*
 * Describes how one PDF page sits on screen: pixel size, margins, rotation, page number and path,
 * plus an X/Y scale that the scaled getters multiply into margins and size. Contexts are matched
 * with equals on the page layout, snapshotted with deepCopy, and keyed as a string by getURI.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.graphics.RectF;

public class DisplayContext {
    //Width and height are supposed to be in pixels.
    private int _width, _height, _rotation, _leftMargin, _topMargin, _pageNumber;
    private String _pdfName;
    private String _pdfPath;
    private boolean _isPDF;

    //Scale ratio for calculating coordinates
    private float _scaleX, _scaleY;

    /**
     * Parameter order puts margins before rotation, unlike the field list; scale starts at 1, and
     * the PDF name and path stay null until set.
     */
    public DisplayContext(int width, int height,int leftMargin, int topMargin, int rotation, int pageNumber, boolean isPDF) {
        this._width = width;
        this._height = height;
        this._rotation = rotation;
        this._leftMargin = leftMargin;
        this._topMargin = topMargin;
        _isPDF = isPDF;
        this._pageNumber = pageNumber;
        _scaleX = 1;
        _scaleY = 1;
    }

    public int getWidth() {
        return _width;
    }

    public void setWidth(int _width) {
        this._width = _width;
    }

    public int getHeight() {
        return _height;
    }

    public void setHeight(int _height) {
        this._height = _height;
    }

    public int getRotation() {
        return _rotation;
    }

    public void setRotation(int _rotation) {
        this._rotation = _rotation;
    }

    public int getLeftMargin() {
        return _leftMargin;
    }

    public int getTopMargin() {
        return _topMargin;
    }

    public void setLeftMargin(int mLeftMargin) {
        this._leftMargin = mLeftMargin;
    }

    public void setTopMargin(int mTopMargin) {
        this._topMargin = mTopMargin;
    }

    public int getPagetNumber() {
        return _pageNumber;
    }

    public void setPagetNumber(int _pageNumber) {
        this._pageNumber = _pageNumber;
    }

    public boolean isPDF() {
        return _isPDF;
    }

    public void setPDF(boolean pdf) {
        _isPDF = pdf;
    }

    public String getPdfPath() {
        return _pdfPath;
    }

    public void setPdfPath(String pdfPath) {
        this._pdfPath = pdfPath;
    }

    public float getScaleX() {
        return _scaleX;
    }

    public float getScaleY() {
        return _scaleY;
    }

    public void setScaleX(float scaleX) {
        this._scaleX = scaleX;
    }

    public void setScaleY(float scaleY) {
        this._scaleY = scaleY;
    }

    /**
     * Scaled values multiply the raw ones by the current scale, e.g. left margin 10 at scale 2
     * gives 20.0; at the default scale of 1 they equal the raw values.
     */
    public float getScaledLeftMargin() {
        return _leftMargin * _scaleX;
    }

    public float getScaledTopMargin() {
        return _topMargin * _scaleY;
    }

    public float getScaledWidth() {
        return _width * _scaleX;
    }

    public float getScaledHeight() {
        return _height * _scaleY;
    }

    @Override
    public boolean equals(Object obj) {
        //Same path, page, size, margins and rotation; scale and name are ignored.
        if (obj != null && obj instanceof DisplayContext) {
            DisplayContext od = (DisplayContext)obj;
            // A context whose path is null never matches, not even itself, since the other side's
            // path is checked first; the PDF flag is not compared either.
            if (od._pdfPath != null
                    && od.getPdfPath().equals(this._pdfPath)
                    && od.getPagetNumber() == this._pageNumber
                    && od.getWidth() == this._width
                    && od.getHeight() == this._height
                    && od.getTopMargin() == _topMargin
                    && od.getLeftMargin() == _leftMargin
                    && od.getRotation() == _rotation
                    ) {
                return true;
            }
        }
        return false;
    }

    public String getPdfName() {
        return _pdfName;
    }

    public void setPdfName(String pdfName) {
        this._pdfName = pdfName;
    }

    /**
     * Uses unscaled values: margins 10 and 20 with size 100x50 give the rectangle (10, 20, 110,
     * 70).
     */
    public RectF getBounds() {
        return new RectF(_leftMargin,_topMargin,_leftMargin + _width, _topMargin + _height);
    }

    /**
     * Every field is copied, including scale, name and path, so the copy compares equal to the
     * original whenever the path is set.
     */
    public DisplayContext deepCopy() {
        DisplayContext copy = new DisplayContext(_width, _height, _leftMargin, _topMargin,
                _rotation, _pageNumber, _isPDF);
        copy.setPdfName(_pdfName);
        copy.setPdfPath(_pdfPath);
        copy.setScaleX(_scaleX);
        copy.setScaleY(_scaleY);
        return copy;
    }

    /**
     * Joins path and page with a colon, e.g. path "/a.pdf" at page 3 gives "/a.pdf:3"; a null path
     * prints as "null".
     */
    public String getURI() {
        return getPdfPath() + ":" + getPagetNumber();
    }
}

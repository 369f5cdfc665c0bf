/*
 * Records where a named anchor points: an article index, a page index within that article, an
 * optional layout element id and an index inside that element. It also holds a frame, split by
 * whether it is relative or absolute, and a type telling how the position is to be read.
 */
package com.ralvavan.dp.reader.model;

public class Anchor
{
    private int _articleIndex;
    private int _pageIndex;
    private String _layoutElementID;
    private int _indexInLayoutElement;

    /** The relative frame. */
    private Constants.Rect _relativeFrame;

    /** The absolute frame. */
    private Constants.Rect _absoluteFrame;

    /** The anchor type. */
    private AnchorType _anchorType;

    private String _name = null;

    public Anchor(String name)
    {
        // The indices start at -1 to mean unset; _indexInLayoutElement is left at 0 and both
        // frames at null.
        _anchorType = AnchorType.SimplePagePosition;
        _articleIndex = -1;
        _pageIndex = -1;
        _layoutElementID = null;
        _name = name;
    }
    
    public String getName()
    {
        return _name;
    }

    public void setArticleIndex(int pArticleIndex)
    {
        _articleIndex = pArticleIndex;
    }

    public int getArticleIndex()
    {
        return _articleIndex;
    }

    public void setPageIndexInArticle(int pPageIndex)
    {
        _pageIndex = pPageIndex;
    }

    public int getPageIndexInArticle()
    {
        return _pageIndex;
    }

    public void setLayoutElementID(String pLayoutElementID)
    {
        _layoutElementID = pLayoutElementID;
    }

    public String getLayoutElementID()
    {
        return _layoutElementID;
    }
    
    @Override
    public String toString()
    {
        // Frames, type and the index within the element are left out of this text.
        return "Anchor: " + _name + " Art:" + _articleIndex + ", P:" + _pageIndex + ", LE:" + _layoutElementID;
    }
    
    public void setIndexInLayoutElement(int _indexInLayoutElement)
    {
        this._indexInLayoutElement = _indexInLayoutElement;
    }

    
    public int getIndexInLayoutElement()
    {
        return _indexInLayoutElement;
    }

    /**
     * Sets the frame in element.
     * 
     * @param frame
     *            the new frame in element
     */
    public void setFrameInElement(Constants.Rect frame)
    {
        // A null frame is ignored. A non-null frame fills only the field that matches isRelative()
        // and leaves the other as it was, so two calls can set both frames.
        if (frame != null)
        {
            if (frame.isRelative())
            {
                setRelativeFrame(frame);
            }
            else
            {
                setAbsoluteFrame(frame);
            }
        }
    }


    /**
     * Sets the absolute frame.
     * 
     * @param absoluteFrame
     *            the new absolute frame
     */
    private void setAbsoluteFrame(Constants.Rect absoluteFrame)
    {
        _absoluteFrame = absoluteFrame;
    }


    /**
     * Sets the relative frame.
     * 
     * @param relativeFrame
     *            the new relative frame
     */
    private void setRelativeFrame(Constants.Rect relativeFrame)
    {
        _relativeFrame = relativeFrame;
    }


    /**
     * Gets the relative frame.
     * 
     * @return the relative frame
     */
    public Constants.Rect getRelativeFrame()
    {
        return _relativeFrame;
    }

    /**
     * Gets the absolute frame.
     * 
     * @return the absolute frame
     */
    public Constants.Rect getAbsoluteFrame()
    {
        return _absoluteFrame;
    }

    public void setAnchorType(AnchorType anchorType)
    {
        this._anchorType = anchorType;
    }

    public AnchorType getAnchorType()
    {
        return _anchorType;
    }

    /**
     * SimplePagePosition is the default the constructor sets.
     */
    public static enum AnchorType
    {
        SimplePagePosition,
        SublayoutMarker,
        ImgCollectionContentIndex
    }
}

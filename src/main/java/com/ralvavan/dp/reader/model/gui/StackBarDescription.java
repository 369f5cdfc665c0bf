/*
 * Adds stack-bar sizing to the browse bar description: article width and height, the gaps between
 * articles and between pages, and a scroll deceleration mode. Each value is a plain field with a
 * getter and setter, and nothing checks the values.
 */
package com.ralvavan.dp.reader.model.gui;

public class StackBarDescription extends BrowseBarDescription
{
    /**
     * this part is more related to the stackbar
     */
    private int _articleWidth;

    private int _articleHeight;

    private int _articleGap;

    private int _pageGap;

    /**
     * Meant to hold one of the SCROL_DECELERATION constants below. Any other int is stored as it
     * is, and the default of 0 equals the fast mode.
     */
    private int _scrollDeceleration;

    public static final int SCROL_DECELERATION_FAST = 0;

    public static final int SCROL_DECELERATION_SLOW = 1;

    public int getArticleWidth()
    {
        return _articleWidth;
    }

    public void setArticleWidth(int articleWidth)
    {
        this._articleWidth = articleWidth;
    }

    public int getArticleHeight()
    {
        return _articleHeight;
    }

    public void setArticleHeight(int articleHeight)
    {
        this._articleHeight = articleHeight;
    }

    public int getArticleGap()
    {
        return _articleGap;
    }

    public void setArticleGap(int articleGap)
    {
        this._articleGap = articleGap;
    }

    public int getPageGap()
    {
        return _pageGap;
    }

    public void setPageGap(int pageGap)
    {
        this._pageGap = pageGap;
    }

    public int getScrollDeceleration()
    {
        return _scrollDeceleration;
    }

    public void setScrollDeceleration(int scrollDeceleration)
    {
        this._scrollDeceleration = scrollDeceleration;
    }
}

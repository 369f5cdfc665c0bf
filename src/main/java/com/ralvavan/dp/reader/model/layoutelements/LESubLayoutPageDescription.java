package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.Page;

/**
 * Page description of a sublayout.
 */
public class LESubLayoutPageDescription extends Page {

    /**
     * Mode : Zoom fill.
     */
    public final static int MODE_ZOOM_FILL = 3;

    /**
     * Mode : Zoom fit.
     */
    public final static int MODE_ZOOM_FIT = 4;

    /**
     * Default fade size for fade between pages.
     */
    public final static float FADE_SIZE_DEFAULT = 5.0f;

    /**
     * Defines the size of the fade between pages.
     */
    private float _fadeSize = FADE_SIZE_DEFAULT;

    /**
     * Defines the scroll direction for this page.
     */
    private int _scrollDirection = LESubLayoutDescription.SCROLL_DIRECTION_DEFAULT;

    /**
     * Sets the fade size between two pages.
     * 
     * @param fadeSize the size of the fade
     */
    public void setFadeSize(float fadeSize) {
        // No range check; negative values are stored as given.
        this._fadeSize = fadeSize;
    }

    /**
     * Gets the fade size between two pages.
     * 
     * @return the size of the fade
     */
    public float getFadeSize() {
        return this._fadeSize;
    }

    /**
     * Sets the scroll direction for the sublayout.
     * 
     * @param scrollDirection the scroll direction
     */
    public void setScrollDirection(int scrollDirection) {
        this._scrollDirection = scrollDirection;
    }

    /**
     * Gets the scroll direction for the sublayout.
     * 
     * @return the scroll direction
     */
    public int getScrollDirection() {
        return this._scrollDirection;
    }

    /**
     * Checks if the page is scrolling vertically.
     * 
     * @return true if the page is scrolling vertically, false otherwise
     */
    public boolean isVertical() {
        // Uses the sublayout's scroll direction constants so pages and sublayout share one
        // encoding.
        return (this._scrollDirection == LESubLayoutDescription.SCROLL_DIRECTION_VERTICAL || this._scrollDirection == LESubLayoutDescription.SCROLL_DIRECTION_VERTICAL_FLIPPED);
    }

    /**
     * Checks if a flipped scrolling is obtained.
     * <ul>
     * <li>It is vertical if the sublayout is SCROLL_DIRECTION_VERTICAL_FLIPPED
     * <li>It is horizontal is the sublayout is SCROLL_DIRECTION_HORIZONTAL_FLIPPED
     * </ul>
     * 
     * @return true if the page is scrolling is flipped, false otherwise
     */
    public boolean isFlipped() {
        // True only for the two flipped directions, whatever the axis.
        return (this._scrollDirection == LESubLayoutDescription.SCROLL_DIRECTION_HORIZONTAL_FLIPPED || this._scrollDirection == LESubLayoutDescription.SCROLL_DIRECTION_VERTICAL_FLIPPED);
    }

}

package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.PageStatus;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Description of a sublayout layout element.
 */
public class LESubLayoutDescription extends LayoutElementDescription {

    /**
     * Serial version UID to identify the version of the class even it has changed.
     */
    private static final long serialVersionUID = 3762965902844864143L;

    /**
     * Scroll direction : None.
     */
    public final static int SCROLL_DIRECTION_NONE = 0;

    /**
     * Scroll direction : Vertical.
     */
    public final static int SCROLL_DIRECTION_VERTICAL = 1;

    /**
     * Scroll direction: Horizontal.
     */
    public final static int SCROLL_DIRECTION_HORIZONTAL = 2;

    /**
     * Scroll direction : Horizontal with right to left scrolling.
     */
    public final static int SCROLL_DIRECTION_HORIZONTAL_FLIPPED = 3;

    /**
     * Scroll direction : Pan.
     */
    public final static int SCROLL_DIRECTION_PAN = 4;

    /**
     * Scroll direction : Vertical with bottom to top scrolling.
     */
    public final static int SCROLL_DIRECTION_VERTICAL_FLIPPED = 5;

    /**
     * Default scroll direction used for sublayout.
     */
    public final static int SCROLL_DIRECTION_DEFAULT = SCROLL_DIRECTION_NONE;

    /**
     * Page navigation mode : None.
     */
    public final static int PAGE_NAVIGATION_NONE = -1;

    /**
     * Default page navigation mode.
     */
    public final static int PAGE_NAVIGATION_DEFAULT = 0;

    /**
     * Determine if the scroll bar is shown by default.
     * <ul>
     * <li><b>true</b> if the scroll bar is shown
     * <li><b>false</b> otherwise
     * </ul>
     */
    public final static boolean SCROLL_SHOWN_DEFAULT = false;

    /**
     * Determine if the arrows are shown by default.<br>
     * <ul>
     * <li><b>true</b> if the arrows are shown
     * <li><b>false</b> otherwise
     * </ul>
     */
    public final static boolean ARROW_SHOWN_DEFAULT = false;

    /**
     * Determine if the sublayout scrolling is propagated to the whole layout by default.<br>
     * <ul>
     * <li><b>true</b> if the sublayout scrolling is propagated to the whole layout
     * <li><b>false</b> otherwise
     * </ul>
     */
    public final static boolean SCROLL_PROPAGATED_DEFAULT = true;

    /**
     * Defines the direction in which the component scrolls (vertically or horizontally).
     */
    private int _scrollDirection = SCROLL_DIRECTION_DEFAULT;

    /**
     * Defines the page navigation mode.
     */
    private int _pageNavigationMode;

    /**
     * Determines if scroll bar is shown:<br>
     * <ul>
     * <li><b>true</b> if the scroll bar is shown
     * <li><b>false</b> otherwise
     * </ul>
     */
    private boolean _isScrollBarShown = SCROLL_SHOWN_DEFAULT;

    /**
     * Determines if a scroll will be propagated to the whole article:<br>
     * <ul>
     * <li><b>true</b> if a scroll will be propagated to the whole article
     * <li><b>false</b> otherwise
     * </ul>
     */
    private boolean _isScrollPropagated = SCROLL_PROPAGATED_DEFAULT;

    /**
     * Determines if arrows could be shown or not:<br>
     * <ul>
     * <li><b>true</b> if arrows could be shown
     * <li><b>false</b> otherwise
     * </ul>
     */
    private boolean _isArrowsShown;

    /**
     * Determines if scale gesture is enabled:<br>
     * <ul>
     * <li><b>true</b> if scale gesture is enabled
     * <li><b>false</b> otherwise
     * </ul>
     */
    private boolean _isScaleGestureEnable;

    /**
     * Location shown first in the sublayout; null unless set.
     */
    private ReaderLocation _startLocation;

    /**
     * Determines the list of pages.
     */
    private List<Page> _pages = new ArrayList<Page>();

    /**
     * Sets the list of pages of the sublayout.
     * 
     * @param pages
     */
    public void setPages(List<Page> pages) {
        this._pages = pages;
    }

    /**
     * Gets the list of pages of the sublayout.
     * 
     * @return the list of pages
     */
    public List<Page> getPages() {
        return this._pages;
    }

    /**
     * Adds a page to the list of pages.
     * 
     * @param page
     */
    public void addPage(Page page) {
        // The page must be added before the index is computed so that size() - 1 is its position,
        // e.g. the third page added gets index 2.
        this._pages.add(page);

        // Every change of the page's memory property copies that page's memory size into this
        // sublayout's status, so the value reflects the most recently changed page, not a total.
        page.getStatus().addPropertyChangeListener(PageStatus.Properties.MEMORY.toString(), new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent event) {
                // Assumes the event source is the Page itself; otherwise the cast throws
                // ClassCastException.
                Page pageSource = (Page) event.getSource();
                LESubLayoutDescription.this.getStatus().setMemorySize(pageSource.getStatus().getMemorySize());
            }
        });

        page.setIndexInArticle(_pages.size() - 1);

        // Only the first page sets the sublayout's scroll direction; later pages cannot change it
        // here. The cast throws if the page is not an LESubLayoutPageDescription, and a null page
        // throws before this point.
        if (this._pages.size() == 1) {
            setScrollDirection(((LESubLayoutPageDescription) page).getScrollDirection());
        }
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
     * Checks if the sublayout is scrolling vertically.
     * 
     * @return true if the sublayout is scrolling vertically, false otherwise
     */
    public boolean isVertical() {
        // Both vertical and bottom to top scrolling count as vertical; pan and none do not.
        return (this._scrollDirection == SCROLL_DIRECTION_VERTICAL || this._scrollDirection == SCROLL_DIRECTION_VERTICAL_FLIPPED);
    }

    /**
     * Checks if a flipped scrolling is obtained.
     * <ul>
     * <li>It is vertical if the sublayout is SCROLL_DIRECTION_VERTICAL_FLIPPED
     * <li>It is horizontal is the sublayout is SCROLL_DIRECTION_HORIZONTAL_FLIPPED
     * </ul>
     * 
     * @return true if the sublayout is scrolling is flipped, false otherwise
     */
    public boolean isFlipped() {
        // True only for the two flipped constants, whatever their axis.
        return (this._scrollDirection == SCROLL_DIRECTION_HORIZONTAL_FLIPPED || this._scrollDirection == SCROLL_DIRECTION_VERTICAL_FLIPPED);
    }

    /**
     * Gets the page navigation mode.
     * 
     * @return the page navigation mode
     */
    public int getPageNavigationMode() {
        // Defaults to 0, which equals PAGE_NAVIGATION_DEFAULT.
        return this._pageNavigationMode;
    }

    /**
     * Sets the page navigation mode.
     * 
     * @param pageNavigationMode the page navigation mode
     */
    public void setPageNavigationMode(int pageNavigationMode) {
        this._pageNavigationMode = pageNavigationMode;
    }

    /**
     * Determines if the scroll bar is shown.
     * 
     * @return a boolean value : <br>
     *         <ul>
     *         <li><b>true</b> if the scroll bar is shown
     *         <li><b>false</b> otherwise
     */
    public boolean isScrollBarShown() {
        return _isScrollBarShown;
    }

    /**
     * Sets if the scroll bar is shown.
     * 
     * @param isScrollBarShown a boolean value :<br>
     *            <ul>
     *            <li><b>true</b> to show the scroll bar
     *            <li><b>false</b> otherwise
     */
    public void setScrollBarShown(boolean isScrollBarShown) {
        this._isScrollBarShown = isScrollBarShown;
    }

    /**
     * Determines if the scroll of a sublayout is propagated to the whole layout.
     * 
     * @return the scroll propagation for a sublayout
     */
    public boolean isScrollPropagated() {
        return _isScrollPropagated;
    }

    /**
     * Sets if the scroll of a sublayout has to be propagated to the whole layout.
     * 
     * @param isScrollPropagated a boolean value :<br>
     *            <ul>
     *            <li><b>true</b> if the scroll of a sublayout has to be propagated to the whole layout
     *            <li><b>false</b> otherwise
     *            </ul>
     */
    public void setScrollPropagated(boolean isScrollPropagated) {
        this._isScrollPropagated = isScrollPropagated;
    }

    /**
     * Sets if the arrows are shown.
     * 
     * @param isArrowsShown a boolean value :<br>
     *            <ul>
     *            <li><b>true</b> if the arrows are shown
     *            <li><b>false</b> otherwise
     *            </ul>
     */
    public void setArrowsShown(boolean isArrowsShown) {
        this._isArrowsShown = isArrowsShown;
    }

    /**
     * Determines if arrows could be shown or not.
     * 
     * @return a boolean value :<br>
     *         <ul>
     *         <li><b>true</b> if arrows could be shown
     *         <li><b>false</b> otherwise
     *         </ul>
     */
    public boolean isArrowsShown() {
        return _isArrowsShown;
    }

    /**
     * Determines if scale gesture is enabled.
     * 
     * @return a boolean value :<br>
     *         <ul>
     *         <li><b>true</b> if scale gesture is enabled
     *         <li><b>false</b> otherwise
     *         </ul>
     */
    public boolean isScaleGestureEnable() {
        return _isScaleGestureEnable;
    }

    /**
     * Sets if the scale gesture is enabled.
     * 
     * @param isScaleGestureEnable a boolean value :<br>
     *            <ul>
     *            <li><b>true</b> if scale gesture is enabled
     *            <li><b>false</b> otherwise
     *            </ul>
     */
    public void setScaleGestureEnable(boolean isScaleGestureEnable) {
        this._isScaleGestureEnable = isScaleGestureEnable;
    }
    
    public void setStartLocation(ReaderLocation startLocation) {
        _startLocation = startLocation;
    }
    
    public ReaderLocation getStartLocation() {
        return _startLocation;
    }
}

/*
 * Reports the page that is now current in the reader and expands it into the list of pages
 * actually on screen.
 */
package com.ralvavan.dp.reader.model.events.reader;

import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.SpreadHelper;

/**
 * An event that may occurs during pager activities
 */
public class PageChangedEvent extends ReaderEvent {

    protected Page _currentPage;

    public PageChangedEvent(Page page) {
        _currentPage = page;
    }

    public Page getCurrentPage() {
        return _currentPage;
    }

    /**
     * A Spread yields a new array of its pages, in the order its collection gives them; any other
     * page, including null, yields a one-element array that holds it.
     */
    public Page[] getVisiblePage() {
        if (_currentPage instanceof Spread) {
            return ((Spread) _currentPage).getPages().toArray(new Page[0]);
        } else {
            return new Page[]{_currentPage};
        }
    }

    public String toString() {
        return "PageChangedEvent: " + SpreadHelper.getPageCaptionForDisplay(_currentPage);
    }
}

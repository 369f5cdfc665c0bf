package com.ralvavan.dp.reader.engine;

/**
 * Told by the reader view each time the current page changes.
 */
public interface OnPageChangeListener {

    /**
     * @param sender             the reader view
     * @param articleIndex       the new current article
     * @param pageIndex          the new current page in the article
     * @param isChangedByGesture true when the change came from a gesture of the user
     * @param direction          how the reader moved from the previous page
     */
    void onPageSelected(ReaderViewAbs sender, int articleIndex, int pageIndex, boolean isChangedByGesture,
            ReaderViewAbs.NavigationDirection direction);
}

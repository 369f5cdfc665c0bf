package com.ralvavan.dp.reader.engine.endofreading;

/**
 * This interface can be used to create the end of reading view.
 */
public interface EndOfReadingViewInterface {

    /**
     * The background color which will behind everything when the end of reading view is shown.
     * Note that if the returned color has an alpha component the background will be translucent.
     *
     * @return a color used for the background
     */
    public int getBackgroundColor();

    /**
     * Indicate the size of popup, -1 means fill the available width while WRAP_CONTENT (-2) means
     * the popup shall take only the size it needs.
     *
     * @return the size of popup, -1 means the popup will take the whole width, -2 means it will
     *         take only the needed size.
     */
    public int getPopupWidth();

    /**
     * @param status , true to show the quit button, false to hide it.
     */
    public void toggleQuitAction(boolean status);

    /**
     * Call this method when animation ends.
     */
    public void animationEnded();

    /**
     * Listeners registered here are the ones told when the reader or this view should be closed.
     */
    public void addListener(EndOfReadingViewListener listener);

    /**
     * Stops the given listener from receiving quit callbacks.
     */
    public void removeListener(EndOfReadingViewListener listener);

    /**
     * Drops every registered listener, so no quit callback follows until one is added again.
     */
    public void removeAllListeners();
}

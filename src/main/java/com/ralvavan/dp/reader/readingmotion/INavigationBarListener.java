/*
 * Callbacks fired by a navigation bar: moving through reading motions, leaving the reader,
 * switching to reflow and changing zoom.
 */
package com.ralvavan.dp.reader.readingmotion;

public interface INavigationBarListener {
	public void goToReflow();
	public void toNext(Object sender);
	public void toPrevious(Object sender);
	public void toFirst(Object sender);
	public void goToInitialRM();
	public void quit(Object sender);
	
	public void increaseZoom();
	public void decreaseZoom();
}

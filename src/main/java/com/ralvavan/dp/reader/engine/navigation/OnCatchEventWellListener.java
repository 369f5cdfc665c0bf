package com.ralvavan.dp.reader.engine.navigation;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.glasspane.ComicsAnnotationData;
import com.ralvavan.dp.reader.model.Constants;

/**
 * Receives gesture events from the touch event well on behalf of a LayoutContainer.
 */
public interface OnCatchEventWellListener {
	
	/**
	 * Called when a begin gesture is detected.
	 * 
	 * @param sender the sender
	 * @param gestureType the type of gesture
	 * @param direction the direction of the gesture
	 * @param location the location where the gesture begin
	 */
	void onCatchBeginGesture(LayoutContainer sender, ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection direction, Constants.Point location);
	
	/**
	 * Called when a end gesture is detected.
	 * 
	 * @param sender the sender
	 * @param gestureType the type of gesture
	 * @param direction the direction of the gesture
	 */
	void onCatchEndGesture(LayoutContainer sender, ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection direction);
	
	/**
	 * Called when the page has been scrolled vertically in {@link com.ralvavan.dp.reader.engine.ITouchEventWell}.
	 * The method will return true if the scroll is consumed and should not affect the parent. This method will be called
	 * by the default {@link com.ralvavan.dp.reader.engine.ITouchEventWell} implementation managing the gestures.
	 *
	 * @param sender	the sender
	 * @param move	the amount to scroll by
	 * @return true if the scroll should be consumed and not scroll the parent.
	 */
	public boolean onCatchVerticalPageScrolled(LayoutContainer sender, float move);

	/**
	 * Called when the page has been scrolled horizontally in {@link com.ralvavan.dp.reader.engine.ITouchEventWell}.
	 * The method will return true if the scroll is consumed and should not affect the parent. This method will be called
	 * by the default {@link com.ralvavan.dp.reader.engine.ITouchEventWell} implementation managing the gestures.
	 *
	 * @param sender the sender
	 * @param move the amount to scroll by
	 * @return true if the scroll should be consumed and not scroll the parent.
	 */
	public boolean onCatchHorizontalPageScrolled(LayoutContainer sender, float move);

	/**
	 * Called when there is a horizontal scroll finished in {@link com.ralvavan.dp.reader.engine.ITouchEventWell}.
	 */
	public void onCatchHorizontalScrollFinished();

	/**
	 * Called when the page has been flung (scrolled fast) in {@link com.ralvavan.dp.reader.engine.ITouchEventWell}.
	 * The method will return true if the fling is consumed and should not affect the parent. This method will be called
	 * by the default {@link com.ralvavan.dp.reader.engine.ITouchEventWell} implementation managing the gestures.
	 * 
	 * @param velocityX	the velocity along the x axis
	 * @param velocityY	the velocity along the y axis
	 * @return true if the fling should be consumed and not scroll the parent.
	 */
	public boolean onPageFlinged(float velocityX, float velocityY);

	/**
	 * Called when an annotation on the glasspane has been selected. The method will be called if the annotation has been selected by the default
	 * implementation of an {@link com.ralvavan.dp.reader.engine.ITouchEventWell} managing the gestures. The parameter
	 * annotationData is the data corresponding to the annotation. If the data is <code>null</code>, no annotation has been
	 * selected and any highlight should be removed.
	 * 
	 * @param annotationData	the ComicsAnnotationData corresponding to the selected annotation or null if no annotation is selected.
	 */
	public void onComicsAnnotationSelected(ComicsAnnotationData annotationData);

}

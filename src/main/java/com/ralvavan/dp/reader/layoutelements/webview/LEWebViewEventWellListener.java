package com.ralvavan.dp.reader.layoutelements.webview;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;

/**
 * Web view elements consume no gestures, so touches reach the web content and the reader.
 */
public class LEWebViewEventWellListener extends LayoutElementEventWellListener<LEWebView> {
	/**
	 * Constructor which will specified which {@link LEWebView} is specific for that listener instance
	 *
	 * @param layoutElement the {@link LEWebView} linked with that {@link EventWellListener}
	 */
	public LEWebViewEventWellListener(LEWebView layoutElement) {
		super(layoutElement);
	}

	@Override
	public boolean beginGesture(ITouchEventWell.GestureType type, ITouchEventWell.GestureDirection direction, Constants.Point point) {
		return false;
	}

	@Override
	public boolean endGesture(ITouchEventWell.GestureType type, ITouchEventWell.GestureDirection direction) {
		return false;
	}

	@Override
	public boolean isHandledScroll(ITouchEventWell.GestureType type, ITouchEventWell.GestureDirection direction) {
		return false;
	}
}

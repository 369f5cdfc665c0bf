/*
 * Gates reflow detections and forwards them to one optional listener. detectReadingMotion forwards
 * only while activation is on, which stays false until setReflowDetectorActivation(true) is
 * called. performDetectReflow skips that check and forwards whenever a listener is set. With no
 * listener, both calls do nothing.
 */
package com.ralvavan.dp.reader.readingmotion;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingMotion;

import java.util.List;

public class ReflowDetector{
	
	private OnReflowDetectorListener _onReflowDetectorListener;
	private List<Constants.Rect> _relativeHighlightRects;
	private boolean _isReflowDetectorActivated;

	public OnReflowDetectorListener getOnReflowDetectorListener() {
		return _onReflowDetectorListener;
	}

	public void setOnReflowDetectorListener(OnReflowDetectorListener mOnReflowDetectorListener) {
		this._onReflowDetectorListener = mOnReflowDetectorListener;
	}
	
	public void performDetectReflow(LayoutContainer container, ReadingMotion readingMotion, Constants.Point p, ITouchEventWell.GestureType type) {
		if (_onReflowDetectorListener != null) {
            _onReflowDetectorListener.onReflowDetected(container, readingMotion, p, type);
        }
	}

	public void detectReadingMotion(LayoutContainer sender, ReadingMotion rm, Constants.Point p, ITouchEventWell.GestureType autoType) {
		if (_isReflowDetectorActivated) {
			performDetectReflow(sender, rm, p, autoType);
		}
	}
	
	/**
	 * Clears the listener so later detections are dropped; the activation flag is left as it was.
	 */
	public void removeOnReflowListener() {
		_onReflowDetectorListener = null;
	}

	public List<Constants.Rect> getRelativeHighlightRects() {
		return _relativeHighlightRects;
	}
	
	public void setReflowDetectorActivation(boolean reflowActivationEnable) {
		_isReflowDetectorActivated = reflowActivationEnable;
	}
}

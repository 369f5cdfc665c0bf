/*
 * Holds the result of one reading-motion detection. The layout container is fixed at construction.
 * The target point, the matched reading motion and its two indices are filled in afterwards
 * through setters, as ReadingMotionDetector.createReadingMotionDetectEvent does.
 */
package com.ralvavan.dp.reader.readingmotion;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingMotion;

/**
 * Class that encapsulate the detect of a reading motion
 *
 */
public class ReadingMotionDetectEvent {

	private LayoutContainer _layoutContainer;
	/**
	 * For zone detection this is the centre of the overlap; for touch detection it is the touch
	 * point itself.
	 */
	private Constants.Point _pTarget;
	/**
	 * Position of the reading motion in the page model's list; 0 until set.
	 */
	private int _indexRM;
	/**
	 * Position of the matched zone within that reading motion's zone list.
	 */
	private int _indexRZ;
	private ReadingMotion _readingMotion;
	
	public ReadingMotionDetectEvent(LayoutContainer layoutContainer) {
		_layoutContainer = layoutContainer;
	}
	
	public void setPTarget(Constants.Point pTarget) {
		_pTarget = pTarget;
	}
	public void setIndexRM(int indexRM) {
		_indexRM = indexRM;
	}
	public void setIndexRZ(int indexRZ) {
		_indexRZ = indexRZ;
	}

	public LayoutContainer getLayoutContainer() {
		return _layoutContainer;
	}
	public Constants.Point getPTarget() {
		return _pTarget;
	}
	public int getIndexRM() {
		return _indexRM;
	}
	public int getIndexRZ() {
		return _indexRZ;
	}
	
	public void setReadingMotion(ReadingMotion readingMotion) {
		_readingMotion = readingMotion;
	}

	public ReadingMotion getReadingMotion() {
		return _readingMotion;
	}
}

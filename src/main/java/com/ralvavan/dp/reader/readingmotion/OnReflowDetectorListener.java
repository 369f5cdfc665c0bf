/*
 * Receives the container, reading motion, start point and gesture type when ReflowDetector
 * forwards a detection to it.
 */
package com.ralvavan.dp.reader.readingmotion;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingMotion;

public interface OnReflowDetectorListener {
	public void onReflowDetected(LayoutContainer container, ReadingMotion readingMotion, Constants.Point startPoint, ITouchEventWell.GestureType autoType);
}

/*
 * Single callback reporting a new reading zone together with a rectangle and an initial ratio.
 */
package com.ralvavan.dp.reader.readingmotion;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingZone;

public interface OnReadingMotionChangedListener {
	public void onReadingZoneChanged(ReadingZone readingZone, Constants.Rect r, double initialRatio);
}

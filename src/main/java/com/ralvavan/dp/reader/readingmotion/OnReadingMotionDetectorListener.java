/*
 * Detection outcome callbacks: a hit carries a ReadingMotionDetectEvent, while a miss carries only
 * the sender.
 */
package com.ralvavan.dp.reader.readingmotion;

public interface OnReadingMotionDetectorListener {
	public void onReadingMotionDetected(Object sender, ReadingMotionDetectEvent rmDetectEvent);
	public void onReadingMotionNotDetected(Object sender);
}

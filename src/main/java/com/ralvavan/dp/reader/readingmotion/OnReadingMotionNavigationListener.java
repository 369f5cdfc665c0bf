/*
 * Callbacks marking a move to a reading motion and the end of reading-motion navigation.
 */
package com.ralvavan.dp.reader.readingmotion;

public interface OnReadingMotionNavigationListener {
	void onMoveToReadingMotion();
	void onRMNavigationEnded();
}

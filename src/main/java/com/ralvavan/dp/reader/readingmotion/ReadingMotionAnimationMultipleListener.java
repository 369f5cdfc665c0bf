/*
 * Hook point for reading-motion animation events: the constructor passes context and view to
 * ReaderViewAnimationMultipleListener, and each callback override only calls the superclass, so
 * behaviour matches the parent's.
 */
package com.ralvavan.dp.reader.readingmotion;

import android.content.Context;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.ReaderViewAnimationMultipleListener;

public class ReadingMotionAnimationMultipleListener extends ReaderViewAnimationMultipleListener {

	public ReadingMotionAnimationMultipleListener(Context context, ReaderView readerView) {
		super(context, readerView);
	}
	
	@Override
	public void onAnimationMultipleStarted(Object sender) {
		super.onAnimationMultipleStarted(sender);
	}

	@Override
	public void onAnimationMultipleChanged(Object sender, float[] f) {
		// The float array is passed on unchanged; any added handling here should keep the super
		// call so the parent still processes each change.
		super.onAnimationMultipleChanged(sender, f);
	}

	@Override
	public void onAnimationMultipleEnded(Object sender) {
		super.onAnimationMultipleEnded(sender);
	}

	@Override
	public void onAnimationMultipleStopped(Object sender) {
		super.onAnimationMultipleStopped(sender);
	}
}

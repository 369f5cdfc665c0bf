/*
 * A callback with one no-argument method to toggle the reader's UI.
 */
package com.ralvavan.dp.reader;

public interface OnUIChangeRequestListener {
	void toggleReaderUI();
}

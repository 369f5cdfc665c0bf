/*
 * Lets an implementer respond to a back press with a boolean result.
 */
package com.ralvavan.dp.reader;

public interface OnReaderBackPressed {
	boolean onBackPressed();
}

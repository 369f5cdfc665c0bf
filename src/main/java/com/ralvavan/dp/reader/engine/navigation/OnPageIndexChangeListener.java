/*
 * Declares a callback that reports a container's new page index.
 */
package com.ralvavan.dp.reader.engine.navigation;

public interface OnPageIndexChangeListener {

	public void onPageIndexChange(LayoutContainer sender, int pageIndex);
}

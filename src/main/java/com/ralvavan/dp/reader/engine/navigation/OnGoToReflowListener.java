/*
 * Declares a callback that receives a zoom point and an animation flag.
 */
package com.ralvavan.dp.reader.engine.navigation;

import android.graphics.Point;

public interface OnGoToReflowListener {

	public void goToReflow(Point zoomPoint, boolean animated);
}

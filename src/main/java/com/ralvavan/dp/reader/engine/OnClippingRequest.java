package com.ralvavan.dp.reader.engine;

import android.graphics.Rect;

/**
 * Sent through the DispatchListenersManager when the user selected a region of the screen with
 * the clipping gesture.
 */
public interface OnClippingRequest {

    /**
     * @param selectedRect the region selected, in screen coordinates
     */
    void requestClippingTool(Rect selectedRect);
}

package com.ralvavan.dp.reader.engine;

/**
 * Sent through the DispatchListenersManager when the reader view opens an element in full
 * screen.
 */
public interface OnLEFullscreenListener {

    /**
     * Only the start is reported; no call tells when full screen ends.
     */
    void onLEStartFullscreen();
}

package com.ralvavan.dp.reader.engine;

/**
 * Sent through the DispatchListenersManager when a color picker element chose a color: the
 * elements bound to the same channel take that color.
 */
public interface OnColorChannelModified {

    /**
     * Every listener gets every change; listeners not bound to this channel keep their color.
     */
    void onColorChannelModified(int channel, int color);
}

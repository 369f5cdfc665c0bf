package com.ralvavan.dp.reader.engine;

/**
 * Sent through the DispatchListenersManager when the user asks to leave the reader (menu bar).
 */
public interface OnReaderQuitRequest {

    /**
     * Names no reader; the request always concerns the one open.
     */
    void onQuitCurrentReaderRequest();
}

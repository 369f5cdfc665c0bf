package com.ralvavan.dp.reader.engine;

/**
 * Sent through the DispatchListenersManager by elements that need the screen orientation kept
 * while they run (an element that follows the device sensors), and again when they no longer do.
 */
public interface OrientationLockListener {

    /**
     * The element that locked sends onOrientationUnlocked when it no longer needs it.
     */
    void onOrientationLocked();

    void onOrientationUnlocked();
}

package com.ralvavan.dp.reader.layoutelements.image;

/**
 * A simple callback interface for the fullscreen image mode display
 * 
 */
public interface OnLEImageFullScreenListener {

    /**
     * Callback method for the full screen display of an image, provides the LEImage
     * 
     * @param leImage
     *            The LEImage to display in full screen
     */
    public void onLEImageFullScreen(LEImage leImage);
}

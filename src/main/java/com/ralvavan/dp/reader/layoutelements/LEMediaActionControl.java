/*
 * Media playback commands a layout element accepts; goToMedia seeks to a position in milliseconds.
 */
package com.ralvavan.dp.reader.layoutelements;

public interface LEMediaActionControl {

    public void startMedia();

    public void pauseMedia();

    public void toggleMedia();

    public void resetMedia();

    public void goToMedia(int milliseconds);
}

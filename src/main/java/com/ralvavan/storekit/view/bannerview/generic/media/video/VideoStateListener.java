/*
 * Callbacks a video banner fires when playback starts or pauses.
 */
package com.ralvavan.storekit.view.bannerview.generic.media.video;

public interface VideoStateListener {
    void onStart();

    void onPause();
}

package com.ralvavan.utils.widgets.video;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;

/**
 * A view playing a video, with the controls of android.widget.VideoView.
 */
public interface InterfaceVideo {

    View getView();

    void setVideoURI(Uri uri);

    Uri getUri();

    void setOnPreparedListener(MediaPlayer.OnPreparedListener listener);

    void setOnCompletionListener(MediaPlayer.OnCompletionListener listener);

    void setOnErrorListener(MediaPlayer.OnErrorListener listener);

    void start();

    void pause();

    void stopPlayback();

    /**
     * Releases the player, keeping the video and position to come back to with resume().
     */
    void suspend();

    void resume();

    boolean isPlaying();

    /**
     * In milliseconds; VideoTextureViewImpl returns -1 while the player is not prepared.
     */
    int getDuration();

    int getCurrentPosition();

    /**
     * In milliseconds; a seek asked before preparation is kept and applied once the player is
     * prepared.
     */
    void seekTo(int msec);

    /**
     * Tells whether a seek is under way; while it is, the current position is the seek target.
     */
    void changeSeekState(boolean seeking);

    /**
     * 0 to 100, as MediaPlayer reports buffering.
     */
    int getBufferPercentage();

    void setZOrderOnTop(boolean onTop);
}

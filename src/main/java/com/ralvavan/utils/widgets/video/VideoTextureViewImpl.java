/*
 * Plays a video through a MediaPlayer rendering into a Surface made from this view's
 * SurfaceTexture. Two fields drive it: _currentState follows what the player has actually reached,
 * while _targetState keeps what the caller asked for, so a start() or seek issued too early is
 * replayed in onPrepared. openVideo creates the player whenever both URI and surface exist; the
 * player is released when the surface is destroyed or playback is stopped or suspended, and the
 * position is saved so a reopened player resumes there. Measurement follows the video's size once
 * known, keeping its aspect ratio.
 */
package com.ralvavan.utils.widgets.video;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import java.io.IOException;

/**
 * Video view drawing into a TextureView, so it moves, fades and scales with the other views
 * (unlike a SurfaceView). It follows the states of android.widget.VideoView: the player is opened
 * once both the URI and the surface exist, and start or seek requests made before it is prepared
 * are applied when it is.
 */
public class VideoTextureViewImpl extends TextureView implements InterfaceVideo, TextureView.SurfaceTextureListener {

    private static final String TAG = "VideoTextureViewImpl";

    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    private Uri _uri;
    private MediaPlayer _mediaPlayer;
    private Surface _surface;
    private int _currentState = STATE_IDLE;
    /**
     * Survives release(false), so a player reopened later still starts if playing was asked for.
     */
    private int _targetState = STATE_IDLE;
    /**
     * Milliseconds to seek to once prepared; 0 means no pending seek.
     */
    private int _seekWhenPrepared;
    private int _bufferPercentage;
    /**
     * While true, getCurrentPosition reports _seekTarget instead of the player's position; callers
     * end it with changeSeekState(false).
     */
    private boolean _seeking;
    private int _seekTarget;
    private int _videoWidth;
    private int _videoHeight;

    private MediaPlayer.OnPreparedListener _onPreparedListener;
    private MediaPlayer.OnCompletionListener _onCompletionListener;
    private MediaPlayer.OnErrorListener _onErrorListener;

    public VideoTextureViewImpl(Context context) {
        super(context);
        setSurfaceTextureListener(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * A texture view draws no background; the platform refuses one (from API 24), so the colour
     * LEVideo gives its video view is dropped.
     */
    @Override
    public void setBackgroundDrawable(Drawable background) {
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setVideoURI(Uri uri) {
        _uri = uri;
        // A new source starts at the beginning, dropping any pending seek.
        _seekWhenPrepared = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    @Override
    public Uri getUri() {
        return _uri;
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        _onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        _onCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        _onErrorListener = listener;
    }

    private void openVideo() {
        // onSurfaceTextureAvailable calls this again, so a URI set before the surface exists is
        // opened then.
        if (_uri == null || _surface == null) {
            return;
        }
        // The target state is kept, so a start() asked for earlier is applied once the new player
        // is prepared.
        release(false);
        try {
            _mediaPlayer = new MediaPlayer();
            _mediaPlayer.setOnPreparedListener(_preparedListener);
            _mediaPlayer.setOnVideoSizeChangedListener(_sizeChangedListener);
            _mediaPlayer.setOnCompletionListener(_completionListener);
            _mediaPlayer.setOnErrorListener(_errorListener);
            _mediaPlayer.setOnBufferingUpdateListener(_bufferingUpdateListener);
            _bufferPercentage = 0;
            _mediaPlayer.setDataSource(getContext(), _uri);
            _mediaPlayer.setSurface(_surface);
            _mediaPlayer.prepareAsync();
            // Set only after every call succeeded; a failure at any step is reported through the
            // same path as player errors.
            _currentState = STATE_PREPARING;
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            Log.w(TAG, "Unable to open content: " + _uri, e);
            _currentState = STATE_ERROR;
            _targetState = STATE_ERROR;
            _errorListener.onError(_mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private final MediaPlayer.OnPreparedListener _preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            _currentState = STATE_PREPARED;
            _videoWidth = mp.getVideoWidth();
            _videoHeight = mp.getVideoHeight();
            // The caller's listener runs before the pending seek and start.
            if (_onPreparedListener != null) {
                _onPreparedListener.onPrepared(mp);
            }
            if (_seekWhenPrepared != 0) {
                // The replayed seek sets _seeking; restoring the saved value keeps it from pinning
                // getCurrentPosition to the seek target.
                boolean seeking = _seeking;
                seekTo(_seekWhenPrepared);
                _seeking = seeking;
            }
            // Measurement can now use the video size, so layout is asked for again.
            requestLayout();
            if (_targetState == STATE_PLAYING) {
                start();
            }
        }
    };

    private final MediaPlayer.OnVideoSizeChangedListener _sizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            _videoWidth = width;
            _videoHeight = height;
            requestLayout();
        }
    };

    private final MediaPlayer.OnCompletionListener _completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            _currentState = STATE_PLAYBACK_COMPLETED;
            // The target is set too, so a stale playing target does not restart a reopened player.
            _targetState = STATE_PLAYBACK_COMPLETED;
            if (_onCompletionListener != null) {
                _onCompletionListener.onCompletion(mp);
            }
        }
    };

    private final MediaPlayer.OnErrorListener _errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Log.w(TAG, "Error: " + what + "," + extra);
            _currentState = STATE_ERROR;
            _targetState = STATE_ERROR;
            // Returning false when no listener handles the error lets MediaPlayer go on to call
            // the completion listener.
            return _onErrorListener != null && _onErrorListener.onError(mp, what, extra);
        }
    };

    private final MediaPlayer.OnBufferingUpdateListener _bufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            _bufferPercentage = percent;
        }
    };

    private boolean isInPlaybackState() {
        // True when prepared, playing, paused or completed, the states in which the player takes
        // start, pause, seek and position calls.
        return _mediaPlayer != null && _currentState != STATE_ERROR && _currentState != STATE_IDLE && _currentState != STATE_PREPARING;
    }

    @Override
    public void start() {
        if (isInPlaybackState()) {
            _mediaPlayer.start();
            _currentState = STATE_PLAYING;
        }
        // Recorded even when the player is not ready, so onPrepared starts it.
        _targetState = STATE_PLAYING;
    }

    @Override
    public void pause() {
        if (isInPlaybackState() && _mediaPlayer.isPlaying()) {
            _mediaPlayer.pause();
            _currentState = STATE_PAUSED;
        }
        _targetState = STATE_PAUSED;
    }

    @Override
    public void stopPlayback() {
        if (_mediaPlayer != null) {
            _mediaPlayer.stop();
        }
        // Clearing the target means a reopen, e.g. when the surface comes back, does not start
        // playing.
        release(true);
    }

    @Override
    public void suspend() {
        // Saved before the player goes, so resume() returns to it.
        _seekWhenPrepared = getCurrentPosition();
        release(false);
    }

    @Override
    public void resume() {
        openVideo();
        // The new player is still preparing, so seekTo only stores the position again for
        // onPrepared.
        if (_seekWhenPrepared != 0) {
            seekTo(_seekWhenPrepared);
        }
    }

    private void release(boolean clearTargetState) {
        if (_mediaPlayer != null) {
            _mediaPlayer.reset();
            _mediaPlayer.release();
            _mediaPlayer = null;
            _currentState = STATE_IDLE;
            if (clearTargetState) {
                _targetState = STATE_IDLE;
            }
        }
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && _mediaPlayer.isPlaying();
    }

    @Override
    public int getDuration() {
        // -1 until the player is prepared.
        return isInPlaybackState() ? _mediaPlayer.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition() {
        if (_seeking) {
            return _seekTarget;
        }
        // Before preparation the pending seek position is reported, so a restored position shows
        // at once.
        return isInPlaybackState() ? _mediaPlayer.getCurrentPosition() : _seekWhenPrepared;
    }

    @Override
    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            _seekTarget = msec;
            _seeking = true;
            _mediaPlayer.seekTo(msec);
            // A seek on a ready player consumes any pending one.
            _seekWhenPrepared = 0;
        } else {
            _seekWhenPrepared = msec;
        }
    }

    @Override
    public void changeSeekState(boolean seeking) {
        _seeking = seeking;
    }

    @Override
    public int getBufferPercentage() {
        return _mediaPlayer != null ? _bufferPercentage : 0;
    }

    /**
     * A TextureView is drawn in the view hierarchy, in its place among its siblings: there is no
     * separate surface layer to put on top.
     */
    @Override
    public void setZOrderOnTop(boolean onTop) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the video size when the parent sets no limit, otherwise the size the spec allows.
        int width = getDefaultSize(_videoWidth, widthMeasureSpec);
        int height = getDefaultSize(_videoHeight, heightMeasureSpec);
        // Keeps the video's aspect ratio inside the space given, as VideoView does.
        if (_videoWidth > 0 && _videoHeight > 0) {
            // Cross-multiplying compares aspect ratios without division: 1920x1080 in 1000x1000 is
            // wider, so height becomes 1000*1080/1920 = 562 and width stays 1000.
            if (_videoWidth * height > width * _videoHeight) {
                height = width * _videoHeight / _videoWidth;
            } else if (_videoWidth * height < width * _videoHeight) {
                width = height * _videoWidth / _videoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        _surface = new Surface(surfaceTexture);
        openVideo();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (isInPlaybackState()) {
            // Saving here lets the player opened when the surface returns resume at the same
            // point.
            _seekWhenPrepared = getCurrentPosition();
        }
        release(false);
        if (_surface != null) {
            _surface.release();
            _surface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself, as nothing here
        // keeps it.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}

/*
 * Full-screen video player activity that takes a local file path or an http/https URL and playback
 * options from intent extras and plays them in a video view under a bottom-docked controller. The
 * controller drives playback back through the MediaPlayerViewListener methods here, and player
 * callbacks set the prepared and seek-ready flags that gate every control call; before preparation
 * the getters report 0 or false. onPause suspends playing video, and it resumes only once the
 * activity is both resumed and focused. Every exit goes through backWithResult: RESULT_OK with the
 * position, or RESULT_CANCELED after an error toast.
 */
package com.ralvavan.utils.media;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralvavan.utils.DisplayStateType;
import com.ralvavan.utils.widgets.RemoveableLinearLayout;
import com.ralvavan.utils.widgets.video.InterfaceVideo;
import com.ralvavan.utils.widgets.video.VideoFactory;
import com.ralvavan.utils.wrapper.AFMultiOSWrapper;

import java.io.File;

public class VideoActivity extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaControllerView.MediaPlayerViewListener,
    GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener, MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener,
    MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnInfoListener
{
    public static final String EXTRA_FILE_PATH = "ExtraFilePath";
    public static final String EXTRA_LOOP = "ExtraLoop";
    public static final String EXTRA_AUTO_PLAY = "ExtraAutoPlay";
    public static final String EXTRA_ON_START_SEEK_TO = "ExtraSeekTo";
    public static final String EXTRA_RESULT_CURRENT_POSITION = "resultPosition";
    public static final String EXTRA_RESULT_IS_PLAYING = "resultIsPlaying";
    public static final String EXTRA_CAPTION_STRING = "ExtraCaption";
    
    // Activity extraParams field
    protected String _extraVideoFilePath;
    /**
     * Playback options read in onCreate only when the path is valid; on the error paths they keep
     * their Java defaults.
     */
    protected boolean _extraVideoShouldLoop;
    protected int _extraVideoOnStartSeekTo;
    private boolean _extraAutoStart;
    protected String _extraVideoCaption;
    
    /**
     * View tree: _rootLayout holds _videoLayout, which centers the video view; the controller sits
     * inside _controllerLayout, which display() and toggleVisibility() attach to the root.
     */
    private LinearLayout _videoLayout;
    protected InterfaceVideo _videoView;
    protected MediaControllerView _mediaController;
    protected RemoveableLinearLayout _controllerLayout;
    private FrameLayout _rootLayout;
    
    // used to listen the tap gestures
    private GestureDetector _gestureDetector;
    
    /**
     * Set by onPrepared; every player call from the controller or lifecycle checks it first,
     * because the video view is not ready to query before that.
     */
    private boolean _isMediaPlayerPrepared;
    /**
     * True only while playback was suspended by onPause and not yet resumed; onPrepared also reads
     * it to restart playback.
     */
    private boolean _isPauseActivated;
    private boolean _isStreaming;
    private int _currentBufferPercent;
    /**
     * Cleared while a seek or buffering is in progress and set again by onSeekComplete or
     * MEDIA_INFO_BUFFERING_END, so only one seek is issued at a time.
     */
    private boolean _isSeekReady;
    /**
     * Starts true and is cleared once the player reports MEDIA_INFO_NOT_SEEKABLE.
     */
    private boolean _isSeekable;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Hide status bar to play fullscreen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // The activity is both the gesture listener and, on the next line, the double-tap
        // listener, so taps reach the on* gesture methods below.
        _gestureDetector = new GestureDetector(this);
        _gestureDetector.setOnDoubleTapListener(this);
        
        // Init class members
        _isPauseActivated = false;
        _isMediaPlayerPrepared = false;
        _isStreaming = false;
        _isSeekReady = false;
        _isSeekable = true;
        _currentBufferPercent = 0;
        
        // Check file Path extra param
        Bundle extras = getIntent().getExtras();
        // getExtras() returns null when the intent has no extras; the path is then treated as missing
        // and finishWithError is reached.
        _extraVideoFilePath = extras == null ? null : extras.getString(EXTRA_FILE_PATH);
        
        // Three outcomes: no path gives an error; an http/https URL or an existing local file
        // builds the player; any other path gives a not-found error.
        if (_extraVideoFilePath == null)
        {
            finishWithError("No file path sent: use EXTRA_FILE_PATH");
        }
        else if (_extraVideoFilePath.startsWith("http://") || _extraVideoFilePath.startsWith("https://") || (new File(_extraVideoFilePath)).exists())
        {
            // Play video from parameters
            if (_extraVideoFilePath.startsWith("http://") || _extraVideoFilePath.startsWith("https://"))
            {
                // URLs skip the File.exists() check that local paths must pass.
                _isStreaming = true;
            }
            
            // Read playback extra params
            _extraVideoShouldLoop = extras.getBoolean(EXTRA_LOOP, false);
            // Defaults: no looping, no auto start, and a start seek of 0 ms, which is the
            // beginning of the media.
            _extraAutoStart = extras.getBoolean(EXTRA_AUTO_PLAY, false);
            _extraVideoOnStartSeekTo = extras.getInt(EXTRA_ON_START_SEEK_TO, 0);
            _extraVideoCaption = extras.getString(EXTRA_CAPTION_STRING);
            
            // Init MediaPlayerController
            _mediaController = new MediaControllerView(this, false);
            _mediaController.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // Keeps the controller view itself visible; hiding is done by removing or hiding its
            // container, here and in _inactivityListener.
            _mediaController.setAlwaysShown(true);
            _mediaController.setMediaPlayer(this);
            _mediaController.setCaption(_extraVideoCaption);
            _mediaController.setOnInactivityListener(_inactivityListener);
            
            // Init RemoveableLinearLayout container controller
            _controllerLayout = new RemoveableLinearLayout(this);
            // The container spans the width and sits at the bottom of the root FrameLayout.
            _controllerLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));
            _controllerLayout.addView(_mediaController);
            
            // Init Root Layout
            _rootLayout = new FrameLayout(this);
            _rootLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // Transparent at first; after setContentView the background is forced to black so
            // letterboxed areas around the video are black.
            _rootLayout.setBackgroundColor(Color.TRANSPARENT);
            
            // hide statusBar
            AFMultiOSWrapper.setSystemUiStatusBarVisible(_rootLayout, false);

            // Init center frame for VideoView
            _videoLayout = new LinearLayout(this);
            _videoLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            _videoLayout.setGravity(Gravity.CENTER);
            _rootLayout.addView(_videoLayout);
            
            // add the root layout to the content view
            setContentView(_rootLayout);
            
            // Force to display a black background
            _rootLayout.setBackgroundColor(Color.BLACK);
            
            _videoView = VideoFactory.getAndroidVideoView(this);
            
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            _videoView.getView().setLayoutParams(params);
            
            // Only prepare, completion and error are hooked on the video view; buffering, seek and
            // info listeners are attached to the MediaPlayer in onPrepared.
            _videoView.setOnPreparedListener(this);
            _videoView.setOnCompletionListener(this);
            _videoView.setOnErrorListener(this);
            _videoLayout.addView(_videoView.getView());
            _rootLayout.bringChildToFront(_controllerLayout);

            _videoView.setVideoURI(Uri.parse(_extraVideoFilePath));
            _videoView.getView().requestFocus();

            _mediaController.setMediaPlayer(this);
        }
        else
        {
            finishWithError("File Not Found. Check the video file Path");
        }
    }
    
    @Override
    protected void onDestroy()
    {
        // If onCreate ended through finishWithError, _videoView was never created, so these calls
        // throw; the catch lets super.onDestroy() still run.
        try
        {
            _videoView.setOnErrorListener(null);
            _videoView.stopPlayback();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        super.onDestroy();
    }
    
    @Override
    protected void onPause()
    {
        if (_isMediaPlayerPrepared)
        {
            // Only a playing video is suspended and flagged, so a video the user paused stays
            // paused after returning.
            if (_videoView.isPlaying())
            {
                _videoView.suspend();
                _isPauseActivated = true;
            }
        }
        
        _controllerLayout.hide();
        
        super.onPause();
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        
        // Resuming needs both the resumed state and window focus; onWindowFocusChanged repeats the
        // check, so whichever event comes last resumes, and clearing the flag stops a second
        // resume.
        if (hasWindowFocus() && _isMediaPlayerPrepared && _isPauseActivated)
        {
            _videoView.resume();
            _isPauseActivated = false;
        }
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        
        if (hasFocus && _isMediaPlayerPrepared && _isPauseActivated)
        {
            _videoView.resume();
            _isPauseActivated = false;
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // All touches on the activity go to the gesture detector; its result is the return value.
        return _gestureDetector.onTouchEvent(ev);
    }
    
    public boolean isVideoPrepared()
    {
        return _isMediaPlayerPrepared;
    }
    
    public void showContoller()
    {
        _mediaController.show();
        // show() refreshes the controller view, then display() attaches its container to the root
        // layout.
        _controllerLayout.display(_rootLayout);
    }
    
    public void hideController()
    {
        _controllerLayout.hide();
    }
    
    @Override
    public void onPrepared(MediaPlayer mediaPlayer)
    {
        _isMediaPlayerPrepared = true;
        // The start seek below is in progress, so seeking stays blocked until onSeekComplete.
        _isSeekReady = false;
        
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnInfoListener(this);
        
        mediaPlayer.setLooping(_extraVideoShouldLoop);
        // Runs on every prepare, so with the default of 0 playback starts from the beginning.
        mediaPlayer.seekTo(_extraVideoOnStartSeekTo);
        
        // Playback starts when auto play was asked for, or when a suspend from onPause is still
        // pending, so video that was playing goes on after the player is prepared again.
        if (_extraAutoStart || _isPauseActivated)
        {
            _mediaController.doStart();
        }
        
        _mediaController.forceUpdate();
        showContoller();
    }
    
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra)
    {
        boolean isHandled = false;
        
        // Returns true only for the three info codes handled here; others are reported as not
        // handled.
        if (what == MediaPlayer.MEDIA_INFO_NOT_SEEKABLE)
        {
            _isSeekable = false;
            isHandled = true;
        }
        else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START)
        {
            _isSeekReady = false;
            isHandled = true;
        }
        else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END)
        {
            _isSeekReady = true;
            isHandled = true;
        }
        
        return isHandled;
    }
    
    @Override
    public void onCompletion(MediaPlayer mediaPlayer)
    {
        // A looping player plays on, so only a non-looping one ends the activity, with RESULT_OK
        // and the final position.
        if (!_extraVideoShouldLoop)
        {
            backWithResult(false);
        }
    }
    
    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int bufferingPercentage)
    {
        _currentBufferPercent = bufferingPercentage;
    }
    
    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer)
    {
        _isSeekReady = true;
        _videoView.changeSeekState(false);
    }
    
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int errorCode, int errorExtra)
    {
        // Any player error ends the activity with a toast and RESULT_CANCELED; returning true
        // marks the error as handled.
        finishWithError("Can't read video file !");
        return true;
    }
    
    @Override
    public void onMediaStarted()
    {
        if (_isMediaPlayerPrepared)
        {
            _videoView.start();
        }
    }
    
    @Override
    public void onMediaPaused()
    {
        if (_isMediaPlayerPrepared)
        {
            _videoView.pause();
        }
    }
    
    @Override
    public int getMediaDuration()
    {
        int totalDuration = 0;
        if (_isMediaPlayerPrepared)
        {
            totalDuration = _videoView.getDuration();
        }
        return totalDuration;
    }
    
    @Override
    public int getMediaCurrentPosition()
    {
        int currentPosition = 0;
        if (_isMediaPlayerPrepared)
        {
            currentPosition = _videoView.getCurrentPosition();
        }
        return currentPosition;
    }
    
    @Override
    public void seekMediaTo(int pos)
    {
        // A seek asked for while another is in progress or while buffering is dropped, not queued.
        if (_isMediaPlayerPrepared && _isSeekReady)
        {
            _isSeekReady = false;
            _videoView.seekTo(pos);
        }
    }
    
    @Override
    public boolean isMediaPlaying()
    {
        boolean isMediaPlaying = false;
        if (_isMediaPlayerPrepared)
        {
            isMediaPlaying = _videoView.isPlaying();
        }
        return isMediaPlaying;
    }
    
    @Override
    public int getMediaBufferPercentage()
    {
        int bufferingPercentage = 0;
        if (_isMediaPlayerPrepared)
        {
            bufferingPercentage = _videoView.getBufferPercentage();
        }
        return bufferingPercentage;
    }
    
    @Override
    public boolean isMediaRecording()
    {
        return false;
    }
    
    @Override
    public int getMediaSignalValue()
    {
        return 0;
    }
    
    /**
     * Ends the current activity; unless canceled, the current playback position is returned as result.
     * 
     * @param canceled true to return a canceled result
     */
    protected void backWithResult(boolean canceled)
    {
        if (canceled)
        {
            setResult(RESULT_CANCELED);
        }
        else
        {
            Intent resultData = new Intent();
            // The position is read straight from the video view, without the prepared check that
            // getMediaCurrentPosition applies.
            resultData.putExtra(EXTRA_RESULT_CURRENT_POSITION, _videoView.getCurrentPosition());
            setResult(RESULT_OK, resultData);
        }
        finish();
    }
    
    private void finishWithError(String error)
    {
        // The toast stays on screen after the activity finishes, even when this runs from
        // onCreate.
        Toast.makeText(this, error, Toast.LENGTH_LONG).show();
        backWithResult(true);
    }
    
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    @Override
    public void onBackPressed()
    {
        // The result is set before super.onBackPressed() ends the activity, so the caller receives
        // RESULT_OK with the position.
        backWithResult(false);
        super.onBackPressed();
    }
    
    @Override
    public boolean onDoubleTapEvent(MotionEvent e)
    {
        return true;
    }
    
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e)
    {
        // A removed controller is refreshed with show() first, so it has current values when
        // toggleVisibility attaches it again.
        if (_controllerLayout.getDisplayStateType() == DisplayStateType.REMOVED)
        {
            _mediaController.show();
        }
        _controllerLayout.toggleVisibility(_rootLayout);
        return false;
    }
    
    @Override
    public boolean onDoubleTap(MotionEvent e)
    {
        // A double tap closes the player like the back key, with RESULT_OK and the current
        // position.
        backWithResult(false);
        return true;
    }
    
    @Override
    public boolean onDown(MotionEvent e)
    {
        // Returning true marks the start of every gesture as consumed.
        return true;
    }
    
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        return false;
    }
    
    @Override
    public void onLongPress(MotionEvent e)
    {
    }
    
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        return false;
    }
    
    @Override
    public void onShowPress(MotionEvent e)
    {
    }
    
    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
        return false;
    }
    
    /**
     * Simple inactivity listener to auto hide controller
     */
    private MediaControllerView.OnInactivityListener _inactivityListener = new MediaControllerView.OnInactivityListener()
    {
        @Override
        public void onTimeout(View sender)
        {
            // Null check because the timeout can fire when onCreate did not build the layout.
            if (_controllerLayout != null)
            {
                _controllerLayout.hide();
            }
        }
    };

    public float getProgress()
    {
        // The +1 on both sides keeps the divisor at least 1 when the max is 0; for example,
        // progress 49 of max 99 gives 50 / 100 = 0.5. With no controller the result is 0.
        return _mediaController == null ? 0 : (_mediaController.getProgress() + 1f) / (_mediaController.getMax() + 1f);
    }
}

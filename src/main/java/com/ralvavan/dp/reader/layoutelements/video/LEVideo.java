/*
 * Shows an alternate image and, on demand, plays a video file over it, with a media controller and
 * a waiting spinner layered on top. onPreload sets up the image and caption, and onStart may
 * schedule loadMediaAndStart after the autoplay delay. loadMediaAndStart attaches the video view
 * and registers this element as its listener. onPrepared then records the MediaPlayer, sends any
 * pending play statement and lets performStartVideo apply a stored seek and start playback if
 * starting is allowed. Most queries are gated by _mediaPlayerPrepared, and jobs posted through
 * innerHandlerPost are tracked in _jobs so onDestroy can cancel them.
 */
package com.ralvavan.dp.reader.layoutelements.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElementMedia;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.layoutelements.visitor.LEVideoVisitor;
import com.ralvavan.dp.reader.layoutelements.visitor.LayoutElementVisitor;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.actions.AveActionMediaGoTo;
import com.ralvavan.dp.reader.model.layoutelements.LEVideoDescription;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.EventBusService;
import com.ralvavan.dp.reader.sdk.EventBusUtils;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.ActivityExtraReference;
import com.ralvavan.utils.Debug;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.media.MediaControllerView;
import com.ralvavan.utils.widgets.video.InterfaceVideo;
import com.ralvavan.utils.widgets.video.VideoFactory;
import com.ralvavan.utils.widgets.video.VideoTextureViewImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as the listener for both the video view and the underlying MediaPlayer, and as the
 * controller's media player, so every callback below reaches this single instance.
 */
public class LEVideo extends LayoutElementMedia<LEVideoDescription> implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener,MediaControllerView.MediaPlayerViewListener,
        MediaControllerView.FullScreenListener,MediaPlayer.OnErrorListener,
        MediaPlayer.OnSeekCompleteListener,MediaPlayer.OnBufferingUpdateListener,MediaPlayer.OnInfoListener {

    /**
     * Assigned only in onPrepared from the callback argument and set back to null by initialize;
     * getProgress and performStartVideo check for null.
     */
    private MediaPlayer _mediaPlayer;
    /**
     * True from onPrepared until initialize or onActivityPause clears it; duration, position,
     * buffer and playing queries return 0 or false while it is false.
     */
    private boolean _mediaPlayerPrepared;
    /**
     * Set when onActivityPause suspends a prepared video, so onActivityResume calls resume only in
     * that case.
     */
    private boolean _isPauseActivated;

	/**
	 * The fade animations are used on the progress bar; the controller animations are the 250 ms
	 * alpha animations built in buildMediaAnimations.
	 */
	private Animation _fadeInAnim;
	private Animation _fadeOutAnim;
	private Animation _controllerInAnim;
	private Animation _controllerOutAnim;

	/**
	 * LEImage displaying the alternate image behind the video view.
	 */
	private LEImage _imageView;
    
	/**
	 * Video view or media player view, to play the media.
	 */
	private InterfaceVideo _videoView; 
	
	/**
	 * Told that this element is its media player, both in buildUI and again on each load.
	 */
	private MediaControllerView _mediaControllerView;  

	/**
	 * Set by loadMediaAndStart and cleared by initialize; startMedia uses it to choose between
	 * resuming and loading.
	 */
	private boolean _isMediaLoaded;
	
	private FrameLayout _videoLayout;
	private ProgressBar _progressBar;
	
	/**
	 * seekMediaTo needs both flags: _isSeekable turns false on MEDIA_INFO_NOT_SEEKABLE, and
	 * _isSeekReady stays false while a seek or buffering is in progress.
	 */
	private boolean _isSeekable;
	private boolean _isSeekReady;
	/**
	 * Last percentage reported by onBufferingUpdate.
	 */
	private int _currentBufferPercent;
	
	/**
	 * Real video size from onVideoSizeChanged; both stay 0 until the player reports a size.
	 */
	private int _reelVideoWidth;
	private int _reelVideoHeight;
		
	/**
	 * Time of the seek to do before 
	 * starting the media.  
	 */
	private int _forceSeekTo;

    /**
     * Handler from SafeHandler used for every UI job this class posts.
     */
    private Handler _handler;
    private LEVideoEventWellListener _gestureDetector;
    /**
     * Holds the wrapper runnables posted by innerHandlerPostDelayed; each wrapper removes itself
     * after running, and cancelPendingJobs removes the rest.
     */
    private List<Runnable> _jobs = Collections.synchronizedList(new ArrayList<Runnable>());

    /**
     * Boolean indicating if the LE has been started.
     */
    private boolean _LEStarted = false;

    /**
     * Set by onError and cleared when a new load begins in loadMediaAndStart.
     */
    private boolean _isErrorOccurred;

    /**
     * Order matters: _handler must exist before buildUI posts the progress-bar job, and
     * buildMediaAnimations registers a listener on the controller that buildUI creates.
     */
    public LEVideo(Context context) {
        super(context);

        initialize();

        _handler = SafeHandler.getInstance().createHandler();
        _gestureDetector = new LEVideoEventWellListener(this);
        _isErrorOccurred = false;

        buildUI();
        buildMediaAnimations();
    }

    /**
     * Initialize instances of this class.
     */
    public void initialize(){
        _mediaPlayer = null;
        _isPauseActivated = false;
        _mediaPlayerPrepared = false;
        _isMediaLoaded = false;
        _isSeekable = true;
        _isSeekReady = false;
        _currentBufferPercent = 0;

        _reelVideoWidth = 0;
        _reelVideoHeight = 0;
        _forceSeekTo = 0;
        setAllowedStart(true);
    }

    /**
     * Initialize the user interface.
     */
    public void buildUI()
	{		
		setBackgroundColor(Color.TRANSPARENT);
				
		// Image
		_imageView = new LEImage(getContext());
		_imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		_imageView.setBackgroundColor(Color.TRANSPARENT);
		_imageView.setVisibility(VISIBLE);
		
		// MediaControllerView
		_mediaControllerView = new MediaControllerView(getContext(), false);
		_mediaControllerView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		_mediaControllerView.setAlwaysShown(true);
		_mediaControllerView.setMediaPlayer(this);
		_mediaControllerView.setVisibility(INVISIBLE);
		
		// VideoView
        _videoView = null;
        // We need to create the video in the UI Thread
        SafeHandler.getInstance().postAndWait(new Runnable() {
			
			@Override
			public void run() {
                _videoView = VideoFactory.getAndroidVideoView(getContext());
            }
		});
		_videoView.getView().setBackgroundColor(Color.TRANSPARENT);
		FrameLayout.LayoutParams videoParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		_videoView.getView().setLayoutParams(videoParams);
		
		// ProgressBar
		_progressBar = new ProgressBar(getContext());
		_progressBar.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        _handler.post(new Runnable() {
			
			@Override
			public void run() {
				_progressBar.setVisibility(INVISIBLE);
			}
		});
		_progressBar.setBackgroundResource(R.drawable.afdpreaderengine_background_waiting);
		// Converts 8 before using it as equal padding on all four sides of the spinner.
		int padding = Pixels.convertPixelsToDips(8);
		_progressBar.setPadding(padding, padding, padding, padding);
		_progressBar.setIndeterminate(true);

		// Layout
		_videoLayout = new FrameLayout(getContext());
		_videoLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		_videoLayout.setVisibility(INVISIBLE);
		_videoLayout.setBackgroundColor(Color.TRANSPARENT);
		_videoLayout.addView(_mediaControllerView);
		_videoLayout.addView(_progressBar);
		
		// The image is added after the video layout, so it draws above it; hiding or fading the
		// image is what reveals the video.
		addView(_videoLayout);

		addView(_imageView);
	}

	/**
	 * Instantiate the animations.
	 */
	private void buildMediaAnimations() {
		_fadeInAnim = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
		_fadeOutAnim = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
		// The controller becomes visible when the fade-in starts; when it ends, refreshTimeout
		// restarts the inactivity timer and alpha is pinned at 1.
		_controllerInAnim = new AlphaAnimation(0.0f, 1.0f){
			{
				setDuration(250);
				setAnimationListener(new Animation.AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation animation)
					{
						_mediaControllerView.setVisibility(VISIBLE);
					}
					
					@Override
					public void onAnimationRepeat(Animation animation)
					{
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation)
					{
						_mediaControllerView.refreshTimeout();
						_mediaControllerView.clearAnimation();
						_mediaControllerView.setAlpha(1.0f);
					}
				});
			}
		};
		// Keeps the controller visible while it fades out, then sets it INVISIBLE at the end so
		// toggle and show checks see the hidden state.
		_controllerOutAnim = new AlphaAnimation(1.0f, 0.0f){
			{
				setDuration(250);
				setAnimationListener(new Animation.AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation animation)
					{
						_mediaControllerView.setVisibility(VISIBLE);
					}
					
					@Override
					public void onAnimationRepeat(Animation animation)
					{
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation)
					{
						_mediaControllerView.setVisibility(INVISIBLE);
						_mediaControllerView.clearAnimation();
					}
				});
			}
		};
		// When the controller reports inactivity, it is hidden with the fade-out animation.
		_mediaControllerView.setOnInactivityListener(new MediaControllerView.OnInactivityListener() {
			
			@Override
			public void onTimeout(View sender) {
				showMediaControllerViewWithAnimation(false);
			}
		});
	}
	
	/**
	 * Returns true if the mediaPlayer has been prepared.
	 * @return true if the mediaPlayer has been prepared.
	 */
	public boolean isMediaPlayerPrepared() {
		return _mediaPlayerPrepared;
	}

    public boolean isErrorOccurred() {
        return _isErrorOccurred;
    }

    @Override
    public boolean needTimeToLoad() {
        return false;
    }

    @Override
    public void onPreload() {
        if (_layoutElementDescription.getAlternateImageDescription() != null) {
            _imageView.setLayoutElementDescription(_layoutElementDescription.getAlternateImageDescription());
            _imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            _imageView.preload();
        } else if (_layoutElementDescription.getAlternateImageFileSource() != null) {
            String alternateImagePath = _layoutElementDescription.getAlternateImageFileSource().getAbsoluteFilePath();
            _imageView.setImageBitmap(BitmapFactory.decodeFile(alternateImagePath));
        }

        // We have to show the alternative image, except the video
        showAlternativeImage();

		// Without this, the controller has no full-screen listener, so its full-screen action
		// reaches nothing.
		if(_layoutElementDescription.isCanGoFullScreen())
		{
			_mediaControllerView.setFullScreenListener(this);
		}
		_mediaControllerView.setCaption(_layoutElementDescription.getCaption());

        if (_layoutElementDescription.getAlternateImageDescription() == null) {
            setLoadContentState(Status.LoadState.Loaded);
        }
    }
    
	@Override
	public void onLoad() {
		// Nothing
	}

	@Override
	public void onStart() {
		_LEStarted = true;
        if(_layoutElementDescription.isAutoPlay() && !_layoutElementDescription.isFullScreenOnly()) {
            innerHandlerPostDelayed(new Runnable() {
                @Override
                public void run() {
                    loadMediaAndStart();
                }
            }, _layoutElementDescription.getAutoPlayDelay());
        }
	}

    @Override
    public void onPause() {
        if(isMediaPlaying()) {
            _mediaPlayer.pause();
        }
    }
    
    @Override
    public void onUnload() {
		try
		{
			_videoView.setOnPreparedListener(null);
			_videoView.setOnCompletionListener(null);
			_videoView.setOnErrorListener(null);
			
			// Stop current video.
			if(isVideoPlaying())
			{
                _videoView.stopPlayback();
            }
			_imageView.setVisibility(VISIBLE);
			_imageView.clearAnimation();
			_imageView.setAlpha(1);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		initialize();
        unsubscribeChannelAccess(_layoutElementDescription.getChannel(), this);
		endVideo();
    }

    @Override
    public void onDestroy() {
        if(_layoutElementDescription.isCanGoFullScreen()) {
            _mediaControllerView.setFullScreenListener(null);
        }
        _mediaControllerView.setMediaPlayer(null);
        _mediaControllerView.setOnInactivityListener(null);
        cancelPendingJobs();
    }
    
    @Override
    public void cancelLoading() {}
    
    /**
	 * Notifies LayoutElement that the activity is going to pause, transactions
	 * must be commit before to accomplish the mission.
	 */
	@Override
	public void onActivityPause()
	{
		super.onActivityPause();
		
		if(_LEStarted)
		{
			setAllowedStart(false);
			
			if(_mediaPlayerPrepared)
			{
				setAllowedStart(_videoView.isPlaying());
				_forceSeekTo = _videoView.getCurrentPosition();
				_videoView.suspend();
				_mediaPlayerPrepared = false;
				_isPauseActivated = true;
			}
			else
			{
				setAllowedStart(false);
				_isPauseActivated = false;
			}
		}
	}
	
	/**
	 * Notifies LayoutElement that the Activity resumed.
	 */
	@Override
	public void onActivityResume()
	{
		super.onActivityResume();
		
		if(_isPauseActivated)
		{
			_videoView.resume();
			_isPauseActivated = false;
		}
	}
	
	/**
	 * Returns true if the video is playing, false otherwise.
	 * @return true if the video is playing.
	 */
	public boolean isVideoPlaying()
	{
		return _mediaPlayerPrepared && _videoView.isPlaying() && (_videoView.getView().getVisibility() == VISIBLE);
	}
	
	/**
	 * Starts video in full screen, from the current position.
	 */
    public void startFullScreen(){
		startFullScreen(_mediaControllerView.getMSecondsProgress());
	}

    /**
     * Starts video in full screen, from the target position if it exists, or 0.
     * @param aveAction Action used with channel and MediaGoTo.
     */
    private void startFullScreen(AveActionMediaGoTo aveAction) {
        startFullScreen(aveAction == null ? 0 : aveAction.getTargetPosition());
    }

	/**
	 * Starts video in full screen.
	 */
	private void startFullScreen(int startPosition){
		boolean isFullScreenOnly = _layoutElementDescription.isFullScreenOnly();
		
		Intent i = new Intent(getContext(), LEVideoFullScreenActitvity.class);
		i.putExtra("ExtraFilePath", _layoutElementDescription.getFileSource().getAbsoluteFilePath());			
        i.putExtra("ExtraCaption", _layoutElementDescription.getCaption());
        i.putExtra("ExtraLoop", _layoutElementDescription.isLoop());
        i.putExtra("ExtraAutoPlay", (isFullScreenOnly || _videoView.isPlaying() ? true : false));
        i.putExtra("ExtraSeekTo", startPosition);
        i.putExtra("ExtraDescription", _layoutElementDescription);

        // Pass the context to the full screen activity through the extra reference
        if (getContext() instanceof AVEReaderContext) {
            ActivityExtraReference.getInstance().putExtra(LEVideoFullScreenActitvity.class, getContext());
        }

        if (getContext() instanceof AVEReaderContext) {
            EventBusUtils.dispatchLEEvent((AVEReaderContext) getContext(), EventBusService.ReaderEvent.TYPE_READER_LE_FULLSCREENED, getLayoutElementDescription());
        }

        ((Activity) getContext()).startActivityForResult(i, LEVideoFullScreenActitvity.REQUEST_CODE_LEVIDEO);
		((Activity) getContext()).overridePendingTransition(android.R.anim.fade_in, 0);
	}
	
	/**
	 * Loads and starts the media in a posted job.
	 */
	public void postLoadMediaAndStart(){
        innerHandlerPost(new Runnable() {
            @Override
            public void run() {
                loadMediaAndStart();
            }
        });
	}

    /**
     * Loads the media from file and start it.
     */
	private void loadMediaAndStart() {
		String filePath = _layoutElementDescription.getFileSource().getAbsoluteFilePath();
		
		if(filePath != null)
		{
            setAllowedStart(true);
			_isSeekable = true;
			_isMediaLoaded = true;
            _isErrorOccurred = false;
            subscribeChannelAccess(_layoutElementDescription.getChannel(), this);
			_mediaControllerView.setMediaPlayer(this);			
			showVideoView();
			
			_videoView.setOnPreparedListener(this);
			_videoView.setOnCompletionListener(this);
			_videoView.setOnErrorListener(this);
			_videoView.setVideoURI(Uri.parse(filePath));
			_videoView.getView().requestFocus();
			
			performStarted();
		}
		else
		{
			showErrorView();
		}
	}
	
	/**
	 * Toggles the mediaController visibility with an animation, when the video view is visible.
	 */
	public void toggleMediaControllerViewWithAnimation()
	{
		if(_videoView.getView().getVisibility() == VISIBLE)
		{
			showMediaControllerViewWithAnimation(_mediaControllerView.getVisibility() != VISIBLE);
		}
	}
	
	/**
	 * Show or hide the mediaController with an animation.
	 * @param controllerVisible : true to set mediaController visible, false otherwise.
	 */
	public void showMediaControllerViewWithAnimation(boolean controllerVisible)
	{
		_mediaControllerView.clearTimeout();
		
		if(controllerVisible)
		{
			if(_mediaControllerView.getVisibility() != VISIBLE && !_layoutElementDescription.isHiddenControlBar())
			{
				_mediaControllerView.startAnimation(_controllerInAnim);
			}
		}
		else
		{
			if(_mediaControllerView.getVisibility() == VISIBLE)
			{
				_mediaControllerView.startAnimation(_controllerOutAnim);
			}
		}
	}
	
	/**
	 * Shows the waitView.
	 * @param showWaitView : true to show the waitView, false otherwise.
	 */
	public void showWaitViewWithAnimation(boolean showWaitView)
	{
		if(showWaitView)
		{
			if(_progressBar.getVisibility() == INVISIBLE)
			{
				_progressBar.startAnimation(_fadeInAnim);
				_progressBar.setVisibility(VISIBLE);
			}
		}
		else
		{
			if(_progressBar.getVisibility() == VISIBLE)
			{
				_progressBar.startAnimation(_fadeOutAnim);
				_progressBar.setVisibility(INVISIBLE);
			}
		}
	}

    /**
     * Shows the alternative image and performs the Stop statement.
     */
    private void endVideo() {
		showAlternativeImage();
		performStopped();
	}

    /**
     * Shows the view with the only alternative image.
     */
	private void showAlternativeImage(){
		setBackgroundColor(Color.TRANSPARENT);
		_imageView.setVisibility(VISIBLE);
		_videoLayout.setVisibility(INVISIBLE);
		_progressBar.setVisibility(INVISIBLE);
		_mediaControllerView.setVisibility(INVISIBLE);
		removeDynamicallyVideoView();
	}
	
    private void showVideoView(){
        // Below API 17 the image is hidden right away, otherwise it fades out on rendering start
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            _imageView.setVisibility(INVISIBLE);
        }
		
		_videoLayout.setVisibility(VISIBLE);
		_progressBar.setVisibility(View.VISIBLE);
			
        _mediaControllerView.setVisibility(INVISIBLE);
        // The controller stays INVISIBLE until toggled, because
        // showMediaControllerViewWithAnimation only fades it in from a non-visible state.
        _mediaControllerView.show();
			
		addDynamicallyVideoView();
	}
	
	/**
	 * @inheritDoc
	 */
	@Override
	public void onParentVisibleRectChange(Constants.Rect visibleRect, Constants.Rect parentRect) {
		// Nothing to do
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public LayoutElementEventWellListener<?> getEventWellListener() {
		return _gestureDetector;
	}

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (_syncLoadListener != null) {
            _syncLoadListener.onLoadingEnd(this);
        }

        _mediaPlayer = mp;
        _mediaPlayerPrepared = true;

        if (_askForSendingPlayStatement) {
            _durationAfterPreparation = getMediaDuration();

            sendPlayStatement();

            _askForSendingPlayStatement = false;
        }

        // Hide the wait view
        showWaitViewWithAnimation(false);

        performStartVideo();
    }

    /**
     * Initialize the media and start it if allowed.
     */
    private void performStartVideo() {
        if (_mediaPlayer != null) {
            _mediaPlayer.setOnBufferingUpdateListener(this);
            _mediaPlayer.setOnSeekCompleteListener(this);
            _mediaPlayer.setOnVideoSizeChangedListener(this);
            _mediaPlayer.setOnInfoListener(this);
            _mediaPlayer.setLooping(_layoutElementDescription.isLoop());

            if(_forceSeekTo != 0) {
                _isSeekReady = false;
                _mediaPlayer.seekTo(_forceSeekTo);
            } else {
                _isSeekReady = true;
            }

            if(isAllowedAutoStart()) {
                _mediaPlayer.start();
            }

            _mediaControllerView.forceUpdate();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if(Debug.LOGENABLED) {
            Log.i("LEVideo", "what : " + what + " extra : "
                    + extra);
        }

        boolean isHandled = false;
        if (what == MediaPlayer.MEDIA_INFO_NOT_SEEKABLE) {
            _isSeekable = false;
            isHandled = true;
        }else if(what == MediaPlayer.MEDIA_INFO_BUFFERING_START){
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    _progressBar.setVisibility(VISIBLE);
                }
            });

            _isSeekReady = false;
            isHandled = true;
        }else if(what == MediaPlayer.MEDIA_INFO_BUFFERING_END){
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    _progressBar.setVisibility(GONE);
                }
            });

            _isSeekReady = true;
            isHandled = true;
        } else if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START){
            _handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    _imageView.animate().alpha(0).start();
                }
            }, 100);
            isHandled = true;
        }

        return isHandled;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        _currentBufferPercent = percent;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if(Debug.LOGENABLED) {
            Log.i("", "onSeekComplete");
        }
        _isSeekReady = true;
        _videoView.changeSeekState(false);
        showWaitViewWithAnimation(false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        _reelVideoWidth = width;
        _reelVideoHeight = height;
    }
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

    /**
     * Adds the video view dynamically to maintain one and only one instance.
     */
	public void addDynamicallyVideoView() {
		// Only add the video view when it has no parent
		if(_videoView.getView().getParent() == null){
			_videoView.setZOrderOnTop(false);
			_videoLayout.addView(_videoView.getView(), 0);
		}
	}
	
    /**
     * Removes the video view dynamically to maintain one and only one instance.
     */
	public void removeDynamicallyVideoView() {
		if (_videoView.getView().getParent() != null) {
			_videoView.setZOrderOnTop(true);
			_videoLayout.removeView(_videoView.getView());
		}
	}
	
	/**
	 * Getter of the width of the displayed reelVideo. It is used in 
	 * order to calculate the panel view bounds.
	 * @return width of the reelVideo.
	 */
	public int getReelVideoWidth() {
		return _reelVideoWidth;
	}
	
	/**
	 * Getter of the height of the displayed reelVideo. It is used in 
	 * order to calculate the panel view bounds.
	 * @return height of the reelVideo.
	 */
	public int getReelVideoHeight() {
		return _reelVideoHeight;
	}
	
	@Override
	public void onMediaStarted() {
		if(_mediaPlayerPrepared)
        {
            if (!isChannelAccessSubscribed(_layoutElementDescription.getChannel(), this)) {
                subscribeChannelAccess(_layoutElementDescription.getChannel(), this);
            }
			_videoView.start();

		}

		performStarted();
	}

	@Override
	public void onMediaPaused() {
        unsubscribeChannelAccess(_layoutElementDescription.getChannel(), this);

        if(_mediaPlayerPrepared) {
			_videoView.pause();
		} else {
			setAllowedStart(false);
		}
		performPaused();		
	}

	@Override
	public int getMediaDuration() {
		int duration = 0;
		
		if(_mediaPlayerPrepared)
		{
			duration = _videoView.getDuration();
		}
		
		return duration;
	}

	@Override
	public int getMediaCurrentPosition() {
		int currentPosition =0;
		
		if(_mediaPlayerPrepared)
		{
			currentPosition = _videoView.getCurrentPosition();
		}

		return currentPosition;
	}

	@Override
	public void seekMediaTo(int pos) {
		if(_mediaPlayerPrepared && _isSeekReady && _isSeekable)
		{
			_isSeekReady = false;
			
			if(_videoView instanceof VideoTextureViewImpl && _videoView.getUri().getPath().endsWith("m4v")) {
				showWaitViewWithAnimation(true);
			}
			
			_videoView.seekTo(pos);
		}
	}

	@Override
	public boolean isMediaPlaying() {
		boolean isPlaying = false;
		
		if(_mediaPlayerPrepared)
		{
			isPlaying = _videoView.isPlaying();
		}

		return isPlaying;
	}

	@Override
	public int getMediaBufferPercentage() {
		int bufferPercentage = 0;
		
		if(_mediaPlayerPrepared)
		{
			bufferPercentage = _videoView.getBufferPercentage();
		}

		return bufferPercentage;
	}

    @Override
    public void pauseMedia() {
        onMediaPaused();
    }

    @Override
    public void startMedia() {
        if (_isMediaLoaded) {
            onMediaStarted();
        } else if(_layoutElementDescription.isFullScreenOnly()) {
            startFullScreen(0);
        } else {
            postLoadMediaAndStart();
        }
    }

    @Override
    public void toggleMedia() {
        if(isMediaPlaying()) {
            onMediaPaused();
        } else {
            startMedia();
        }
    }

    @Override
    public void goToMedia(int targetPosition) {
        if(_mediaPlayerPrepared) {
            seekMediaTo(targetPosition);
        } else {
            _forceSeekTo = targetPosition;
        }
    }

    @Override
    public void goToMedia(AveActionMediaGoTo aveAction) {
        if (_layoutElementDescription.isFullScreenOnly()
                && aveAction.isAllowedFullScreen()) {
            startFullScreen(aveAction);
        } else if(!_layoutElementDescription.isFullScreenOnly()) {
            int pos = aveAction.getTargetPosition();
            goToMedia(pos);
            if(aveAction.isPlaying()) {
                setAllowedStart(true);
                onMediaStarted();
            } else {
                setAllowedStart(false);
                onMediaPaused();
            }
        }
    }

    @Override
    public void resetMedia() {
        // Set the auto start and stop the video player
        setAllowedStart(true);
        initialize();
        _videoView.stopPlayback();
        unsubscribeChannelAccess(_layoutElementDescription.getChannel(), this);

        innerHandlerPost(new Runnable() {
            @Override
            public void run() {
                endVideo();
            }
        });
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if(_layoutElementDescription.isCloseAtEnd()
                && !_layoutElementDescription.isLoop()) {
            if(_mediaPlayerPrepared){
                resetMedia();
            }
        }

        super.onCompletion(mp);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e("LEVideo", "onError : " + what + ", " + extra);
        _isErrorOccurred = true;
        showErrorView();
        return true;
    }

    /**
     * Show the error view.
     */
    public void showErrorView(){
        if (needTimeToLoad() && _syncLoadListener != null) {
            _syncLoadListener.onLoadingEnd(this);
        }

        innerHandlerPost(new Runnable() {
            @Override
            public void run() {
                resetMedia();

                // Posted after the reset so it runs once the reset's posted view change is done.
                innerHandlerPost(new Runnable() {
                    @Override
                    public void run() {
                        _imageView.setImageBitmap(null);
                        showAlternativeImage();
                        setBackgroundResource(R.drawable.afdpreaderengine_video_problem);
                        setPadding(0, 0, 0, 0);
                    }
                });
            }
        });
    }

    @Override
    public void gotoFullScreen() {
        startFullScreen();
    }

    @Override
    public void accept(LayoutElementVisitor v) {
        if(v instanceof LEVideoVisitor) {
            ((LEVideoVisitor)v).visit(this);
        } else {
            super.accept(v);
        }
    }

    @Override
    protected long onComputeMemorySize() {
        return -1;
    }

    @Override
    public boolean isMediaRecording() {
        return false;
    }

    @Override
    public int getMediaSignalValue() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void performStarted() {
        super.performStarted();

        if (!_mediaPlayerPrepared) {
            _askForSendingPlayStatement = true;
        } else {
            sendPlayStatement();
        }
    }

    /**
     * Sends the play statement
     */
    private void sendPlayStatement() {
        // Reports the view's current position together with the duration captured in onPrepared.
        sendStatement(MediaStatementEnum.PLAY, MediaTypeEnum.VIDEO, _videoView.getCurrentPosition(), _durationAfterPreparation);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void performCompleted() {
        super.performCompleted();
        // Reports the captured duration as both the position and the length.
        sendStatement(MediaStatementEnum.COMPLETE, MediaTypeEnum.VIDEO, _durationAfterPreparation, _durationAfterPreparation);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void performPaused() {
        super.performPaused();
        sendStatement(MediaStatementEnum.PAUSE, MediaTypeEnum.VIDEO, _videoView.getCurrentPosition(), _durationAfterPreparation);
    }

    /**
     * Post a delayed runnable in a handler.
     * The job will be cancelled automatically when on destroy is called.
     * @param job the job to run
     * @param delay the delay before the job is executed (in milliseconds)
     */
    private void innerHandlerPostDelayed(@NonNull final Runnable job, long delay) {

        // Wrap the job so it can be tracked and cancelled.
        Runnable runnableWrapper = new Runnable() {
            @Override
            public void run() {
                job.run();

                // Remove the job when it has been fully run.
                _jobs.remove(this);
            }
        };

        // Keep trace of this job
        _jobs.add(runnableWrapper);

        // Post the job.
        _handler.postDelayed(runnableWrapper, delay);
    }

    /**
     * Post a runnable in a handler.
     * The job will be cancelled automatically when on destroy is called.
     * @param job the job to run
     */
    private void innerHandlerPost(@NonNull final Runnable job) {
        innerHandlerPostDelayed(job, 0);
    }

    /**
     * Attempt to cancel all pending jobs in progress
     */
    private void cancelPendingJobs() {
        // Each tracked wrapper's callbacks are removed from the handler and it is dropped from the
        // list; jobs that have already run have removed themselves.
        Iterator<Runnable> iterator = _jobs.iterator();

        while (iterator.hasNext()) {
            Runnable pedingJob = iterator.next();
            _handler.removeCallbacks(pedingJob);
            iterator.remove();
        }
    }

    @Override
    public float getProgress() {
        // Adding 1 to both terms avoids division by zero. Position 0 with duration 0 gives 1/1 =
        // 1.0; position 5000 of 10000 gives 5001/10001, about 0.5.
        return _mediaPlayer == null ? 0 : (_mediaPlayer.getCurrentPosition() + 1.0f) / (_mediaPlayer.getDuration() + 1.0f);
    }
}

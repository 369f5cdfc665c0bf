/*
 * A layout element that plays one audio source through a MediaPlayer and can record a replacement
 * clip with a MediaRecorder, showing a MediaControllerView strip 32dp high at its top. Playback
 * runs loadMedia, then onPrepared, then start, either at once or after the autoplay delay. The
 * controller view drives the element back through the MediaPlayerViewListener methods such as
 * onMediaStarted, onMediaPaused and seekMediaTo. The flags _mediaPlayerPrepared, _isMediaLoaded,
 * _isSeekReady and _forceSeekTo are shared by all these paths and gate most calls on the player. A
 * recording is written to a per-element .3gp file, and once that file exists getSourceFile prefers
 * it over the description's source, so stopRecording reloads it for playback.
 */
package com.ralvavan.dp.reader.layoutelements.sound;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElementMedia;
import com.ralvavan.dp.reader.layoutelements.visitor.LESoundVisitor;
import com.ralvavan.dp.reader.layoutelements.visitor.LayoutElementVisitor;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.LESoundDescription;
import com.ralvavan.dp.reader.persistance.Persistor;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.media.MediaControllerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class LESound
	extends
		LayoutElementMedia<LESoundDescription>
	implements
		MediaControllerView.MediaPlayerViewListener,
		MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnSeekCompleteListener,
		MediaPlayer.OnInfoListener,
		MediaPlayer.OnErrorListener
{

	//// State machine ////
	protected static final int STATE_INDETERMINATE = 0;
	/**
	 * _currentState becomes STATE_RECORD only after the recorder has really started, and
	 * stopRecording moves it to STATE_WAIT; initialize and the failure paths put it back to
	 * STATE_INDETERMINATE.
	 */
	protected static final int STATE_RECORD = 1;
	protected static final int STATE_PLAY = 2;
	protected static final int STATE_WAIT = 3;
	protected int _currentState;

	//// Media player
	protected MediaPlayer _mediaPlayer;
	protected MediaControllerView _mediaControllerView;
	protected MediaRecorder _recorder;
	/**
	 * Set only in onPrepared, so the duration, position and buffer getters return 0 or false until
	 * a player is ready and can be polled before any load.
	 */
	protected boolean _mediaPlayerPrepared;
	protected FileInputStream _inputStream;
	
	/**
	 * Holds the last percent passed to onBufferingUpdate; getMediaBufferPercentage reports it only
	 * while the player is prepared.
	 */
	protected int _currentBufferPercent;
	/**
	 * Set only when an activity pause interrupted real playback, so onActivityResume restarts that
	 * case and leaves a user pause alone.
	 */
	protected boolean _isPauseActivated;
	/**
	 * Used to manage seek on media
	 */
	protected boolean _isSeekable;
	/**
	 * False while a seek or buffering is in progress; seekMediaTo drops requests until
	 * onSeekComplete or MEDIA_INFO_BUFFERING_END sets it back.
	 */
	protected boolean _isSeekReady;
	/**
	 * Position in milliseconds that onPrepared seeks to once a player is ready; 0 means no pending
	 * seek.
	 */
	protected int _forceSeekTo;
	/**
	 * Whether the media has been loaded into the player
	 */
	protected boolean _isMediaLoaded;

	public LESound(Context context)
	{
		super(context);
		initialize();

		// The element never lays out shorter than the 32dp controller strip; setLayoutParams and
		// updateBounds keep the same floor.
		setMinimumHeight(Pixels.convertDipsToPixels(32));

		_mediaControllerView = new MediaControllerView(getContext(), false);
		_mediaControllerView.setAlwaysShown(true);
		_mediaControllerView.setMediaPlayer(this);
		_mediaControllerView.setVisibility(View.VISIBLE);
		addView(_mediaControllerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Pixels.convertDipsToPixels(32), Gravity.TOP));
	}

	/**
	 * Resets the playback flags to the unloaded state without touching the player; onUnload and
	 * resetMedia pair it with releaseMediaPlayer.
	 */
	public void initialize()
	{
		//// Variables ////
		_isPauseActivated = false;
		_mediaPlayerPrepared = false;
		_isMediaLoaded = false;
		_forceSeekTo = 0;
		_currentState = STATE_INDETERMINATE;

		//// Properties ////
		setAllowedStart(false);
	}

	/**
	 * Nulling the field after release makes the perform* statements skip sending and makes
	 * getProgress return 0.
	 */
	public void releaseMediaPlayer()
	{
		if (_mediaPlayer != null)
		{
			_mediaPlayer.stop();
			_mediaPlayer.release();
			_mediaPlayer = null;
		}
	}
	
    @Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);

		// The controller height is the smaller of h and 32dp; at density 2, h=20px gives a 20px
		// strip and h=200px gives 64px.
		if (h < Pixels.convertDipsToPixels(32))
		{
			_mediaControllerView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, h, Gravity.TOP));
			_mediaControllerView.invalidate();
		}
		else
		{
			_mediaControllerView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Pixels.convertDipsToPixels(32), Gravity.TOP));
			_mediaControllerView.invalidate();
		}
	}
	
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams p)
	{
		// Only non-negative heights are raised, so MATCH_PARENT (-1) and WRAP_CONTENT (-2) pass
		// through unchanged; a 10px height becomes 32dp.
		if (p.height >= 0 && p.height < Pixels.convertDipsToPixels(32))
		{
			p.height = Pixels.convertDipsToPixels(32);
		}
		super.setLayoutParams(p);
	}
	
	@Override
	public void updateBounds()
	{
		// The cast means the parent must be a FrameLayout; the position is applied as left and top
		// margins.
		FrameLayout.LayoutParams layoutElementParam = (FrameLayout.LayoutParams)getLayoutParams();
		layoutElementParam.width = (int)_bounds.size.width;
		layoutElementParam.height = Math.max((int)_bounds.size.height, Pixels.convertDipsToPixels(32));
		layoutElementParam.setMargins((int)_bounds.origin.x, (int)_bounds.origin.y, 0, 0);
		requestLayout();
	}

	public void onPreload()
	{
		// Preloading reports the content as loaded at once; the media itself is only loaded on
		// start or on a play request.
		setLoadContentState(Status.LoadState.Loaded);
	}

	public void onLoad()
	{
	}

	public void onStart()
	{
		String path = getSourceFile();
		// The controller is hidden when the source is neither an existing file nor an http or ftp
		// URL.
		if (!new File(path).exists() && !path.startsWith("http://") && !path.startsWith("ftp://"))
		{
			_mediaControllerView.setAlwaysShown(false);
			_mediaControllerView.setVisibility(View.INVISIBLE);
		}
		else
		{
			_mediaControllerView.setAlwaysShown(true);
			_mediaControllerView.setVisibility(View.VISIBLE);
		}
		if (_layoutElementDescription.isAutoPlay())
		{
			// Autoplay loads with startWhenReady, so onPrepared schedules the actual start;
			// performStarted is posted to a later pass of the UI loop.
			loadMedia(getSourceFile(), true);
			post(new Runnable() {
				@Override
				public void run() {
					performStarted();
				}
			});
		}
	}

	public void onPause()
	{
		// Unlike onActivityPause, this neither saves the position nor marks the player for
		// restart; stopping a recording also reloads it for playback.
		if (isMediaPlaying())
		{
			_mediaPlayer.pause();

			performPaused();
		}

		if (isMediaRecording())
		{
			stopRecording();
		}
	}

	public void onUnload()
	{
		// After this _isMediaLoaded is false, so the next startMedia goes through loadMedia again.
		unsubscribeChannelAccess(_layoutElementDescription.getChannel(), this);
		initialize();
		releaseMediaPlayer();
	}

	public void onDestroy()
	{
	}

	public void cancelLoading()
	{
	}

	public void destroy()
	{
		// Detaches the controller callbacks and closes the stream opened by loadMedia for files in
		// the app's files directory; the player itself is not released here.
		_currentState = STATE_INDETERMINATE;
		_mediaControllerView.setMediaPlayer(null);
		if (_inputStream != null) {
			try {
				_inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			_inputStream = null;
		}
	}

	/**
	 * **************************** *
	 * Activity lifecycle :
	 * **************************** *
	 */
	@Override
	public void onActivityPause()
	{
		super.onActivityPause();

		// Cancels a pending autoplay start so playback cannot begin while the activity is paused.
		removeCallbacks(playDelayedRunnable);

		if (isMediaPlaying())
		{
			// The saved position goes into _forceSeekTo, so if the player is reloaded, onPrepared
			// seeks back to it.
			_forceSeekTo = _mediaPlayer.getCurrentPosition();
			_mediaPlayer.pause();
			_isPauseActivated = true;

			performPaused();
		}

		if (isMediaRecording())
		{
			stopRecording();
		}
	}

	@Override
	public void onActivityResume()
	{
		super.onActivityResume();

		// Only playback stopped by onActivityPause is restarted here.
		if (_isPauseActivated)
		{
			_mediaPlayer.start();
			_mediaControllerView.forceUpdate();

			performStarted();

			_isPauseActivated = false;
		}
	}

	/**
	 * **************************** *
	 * Media player :
	 * **************************** *
	 */
	public void loadMedia(final String path, final boolean startWhenReady)
	{
		// The whole load runs on _handler; prepare() is synchronous and blocks whichever thread
		// that handler runs on.
		_handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// The flags are set before the attempt; the catch block clears _isMediaLoaded
				// again on failure.
				_isSeekable = true;
				_isMediaLoaded = true;
				subscribeChannelAccess(_layoutElementDescription.getChannel(), LESound.this);
				try
				{
					// A previous player is released before a new one replaces it, so repeated
					// loads keep a single player.
					if (_mediaPlayer != null)
					{
						_mediaPlayer.release();
					}
					_mediaPlayer = new MediaPlayer();
					_mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					_mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
					{
						public void onPrepared(MediaPlayer mediaPlayer)
						{
							LESound.this.onPrepared(mediaPlayer, startWhenReady);
						}
					});
					_mediaPlayer.setOnCompletionListener(LESound.this);
					_mediaPlayer.setOnErrorListener(LESound.this);
					_mediaPlayer.setLooping(_layoutElementDescription.isLoop());

					_mediaControllerView.setCaption(_layoutElementDescription.getCaption());

					_inputStream = null;
					// http URLs go straight to the player, URIs without a path use the Context
					// overload, and existing files under getFilesDir() are opened and passed by
					// file descriptor. For example, <filesDir>/x.3gp is passed through
					// _inputStream, which destroy closes.
					if (path.startsWith("http://")){
						_mediaPlayer.setDataSource(path);
					} else {
						Uri uri = Uri.parse(path);
						if (uri.getPath() == null){
							_mediaPlayer.setDataSource(getContext().getApplicationContext(),	uri);
						} else{
							File file = new File(path);
							if (file.exists() && file.getAbsolutePath().startsWith(getContext().getFilesDir().getAbsolutePath())){
								_inputStream = new FileInputStream(file);
								_mediaPlayer.setDataSource(_inputStream.getFD());
							}else{
								_mediaPlayer.setDataSource(getContext().getApplicationContext(),
										uri);		
							}
						}
					}
					_mediaPlayer.prepare();
				}
				catch (Exception e1)
				{
					// On any failure the controller shows an error caption and the state is reset,
					// then onError runs the same reset path as a player error.
					_mediaControllerView.setCaption(getContext().getResources().getString(R.string.afdpreaderengine_cant_read_file));
					_mediaControllerView.setAlwaysShown(false);
					_mediaControllerView.setVisibility(View.VISIBLE);
					_mediaControllerView.show();
					_isMediaLoaded = false;
					_currentState = STATE_INDETERMINATE;
					e1.printStackTrace();
					onError(_mediaPlayer, 0, 0);
				}
			}
		});
	}

	@Override
	public void onParentVisibleRectChange(Constants.Rect visibleRect, Constants.Rect parentRect)
	{

	}

	public void onPrepared(MediaPlayer mediaPlayer, boolean startWhenReady)
	{
		// Marked prepared first so that getMediaDuration returns the real duration; it is cached
		// for the tracking statements.
		_mediaPlayerPrepared = true;
		_durationAfterPreparation = getMediaDuration();

		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnSeekCompleteListener(this);
		mediaPlayer.setOnInfoListener(this);
		mediaPlayer.setLooping(_layoutElementDescription.isLoop());

		// Applies a seek queued by goToMedia or onActivityPause and closes the seek gate until
		// onSeekComplete.
		if (_forceSeekTo > 0)
		{
			_isSeekReady = false;
			_mediaPlayer.seekTo(_forceSeekTo);
		}
		else
		{
			_isSeekReady = true;
		}

		// With startWhenReady false, as after stopRecording, the player stays prepared but paused,
		// so the record can be replayed from the controller.
		if (startWhenReady)
		{
			if (!isChannelAccessSubscribed(_layoutElementDescription.getChannel(), this))
			{
				subscribeChannelAccess(_layoutElementDescription.getChannel(), this);
			}

			// Autoplay starts through playDelayedRunnable after getAutoPlayDelay milliseconds; a
			// delay of 0 still defers the start to a later loop pass.
			if (_layoutElementDescription.isAutoPlay())
			{
				postDelayed(playDelayedRunnable, _layoutElementDescription.getAutoPlayDelay());
			}
			else
			{
				_mediaPlayer.start();
				performStarted();
			}

			if (_layoutElementDescription.isAutoPlay())
			{
				setLoadContentState(Status.LoadState.Loaded);
			}

		}
		_mediaControllerView.forceUpdate();
	}

	public boolean onInfo(MediaPlayer mp, int what, int extra)
	{
		boolean isHandled = false;
		// Returns true only for the three events handled here; MEDIA_INFO_NOT_SEEKABLE disables
		// seeking until the next loadMedia sets _isSeekable again.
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
	public void onBufferingUpdate(MediaPlayer mp, int percent)
	{
		_currentBufferPercent = percent;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp)
	{
		_isSeekReady = true;
	}

	public void mediaStarted()
	{
		// Ignored until the player is prepared; startMedia calls this only once a load has been
		// flagged.
		if (_mediaPlayerPrepared)
		{
			if (!isChannelAccessSubscribed(_layoutElementDescription.getChannel(), this))
			{
				subscribeChannelAccess(_layoutElementDescription.getChannel(), this);
			}

			_mediaPlayer.start();
			_mediaControllerView.forceUpdate();

			performStarted();
		}
	}

	protected String getSourceFile()
	{
		String res;
		// The record file wins when it exists, then the description's source path; otherwise the
		// missing record path is returned, so this never yields null.
		if (new File(buildRecordPath()).exists())
		{
			res = buildRecordPath();
		}
		else if (_layoutElementDescription != null && _layoutElementDescription.getFileSource() != null && _layoutElementDescription.getFileSource().getAbsoluteFilePath() != null)
		{
			res = _layoutElementDescription.getFileSource().getAbsoluteFilePath();
		}
		else
		{
			res = buildRecordPath();
		}
		return res;
	}

	/**
	 * **************************** *
	 * Media player listener interface for player view :
	 * **************************** *
	 */
	public void onMediaStarted()
	{
		startMedia();
	}

	public void onMediaPaused()
	{
		// The channel is unsubscribed even when no player is prepared.
		unsubscribeChannelAccess(_layoutElementDescription.getChannel(), this);
		if (_mediaPlayerPrepared)
		{
			_mediaPlayer.pause();

			performPaused();
		}
	}

	public int getMediaDuration()
	{
		int mediaDuration = 0;
		if (_mediaPlayerPrepared)
		{
			mediaDuration = _mediaPlayer.getDuration();
		}
		return mediaDuration;

	}

	public int getMediaCurrentPosition()
	{
		int mediaCurrentPosition = 0;
		if (_mediaPlayerPrepared)
		{
			mediaCurrentPosition = _mediaPlayer.getCurrentPosition();
		}
		return mediaCurrentPosition;
	}

	public int getMediaSignalValue()
	{
		int res = 0;
		// Reports the recorder's peak amplitude only while recording; otherwise 0.
		if (_recorder != null && isMediaRecording())
		{
			res = _recorder.getMaxAmplitude();
		}

		return res;
	}

	public void seekMediaTo(final int i)
	{
		// Requests are dropped, not queued, when the player is unprepared, busy seeking or
		// unseekable.
		if (_mediaPlayerPrepared && _isSeekReady && _isSeekable)
		{
			_isSeekReady = false;
			_mediaPlayer.seekTo(i);
		}
	}

	public boolean isMediaPlaying()
	{
		boolean isPlaying = false;
		if (_mediaPlayerPrepared)
		{
			isPlaying = _mediaPlayer.isPlaying();
		}
		return isPlaying;
	}

	public boolean isMediaRecording()
	{
		return _currentState == STATE_RECORD;
	}

	public int getMediaBufferPercentage()
	{
		int mediaBufferPercentage = 0;
		if (_mediaPlayerPrepared)
		{
			mediaBufferPercentage = _currentBufferPercent;
		}
		return mediaBufferPercentage;
	}

	public boolean canPause()
	{
		return true;
	}

	public boolean canSeekBackward()
	{
		return true;
	}

	public boolean canSeekForward()
	{
		return true;
	}

	public LayoutElementEventWellListener<?> getEventWellListener()
	{
		return null;
	}

	/**
	 * **************************** *
	 * Media player helper for LESound clients :
	 * **************************** *
	 */
	@Override
	public void pauseMedia()
	{
		onMediaPaused();
	}

	@Override
	public void startMedia()
	{
		// An unloaded element is loaded with startWhenReady, so onPrepared performs the start.
		if (_isMediaLoaded)
		{
			mediaStarted();
		}
		else
		{
			loadMedia(getSourceFile(), true);
		}
	}

	@Override
	public void toggleMedia()
	{
		if (isMediaPlaying())
		{
			onMediaPaused();
		}
		else
		{
			startMedia();
		}
	}

	@Override
	public void goToMedia(int targetPosition)
	{
		// Before preparation the target is stored; goToMedia(5000) before a load makes onPrepared
		// seek to 5000.
		if (_mediaPlayerPrepared)
		{
			seekMediaTo(targetPosition);
		}
		else
		{
			_forceSeekTo = targetPosition;
		}
	}

    @Override
	public void resetMedia()
	{
		// Same teardown as onUnload, followed by the stopped notification.
		unsubscribeChannelAccess(_layoutElementDescription.getChannel(), this);
		initialize();
		releaseMediaPlayer();
		performStopped();
	}

	public void accept(LayoutElementVisitor v)
	{
		if (v instanceof LESoundVisitor)
		{
			((LESoundVisitor)v).visit(this);
		}
		else
		{
			super.accept(v);
		}
	}

	/**
	 * The reset runs on the UI thread, which needs the Context to be an Activity; onCompletion is
	 * called directly, and returning true tells MediaPlayer the error was handled.
	 */
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		Log.e("LESound", "onError : " + what + ", " + extra);
		((Activity)getContext()).runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				unsubscribeChannelAccess(_layoutElementDescription.getChannel(), LESound.this);
				_mediaPlayerPrepared = false;
				_forceSeekTo = 0;
				resetMedia();
			}
		});

		onCompletion(_mediaPlayer);

		return true;

	}

	@Override
	protected long onComputeMemorySize()
	{
		return 0;
	}

	/**
	 * Builds the path of the record file for this element.
	 */
	protected String buildRecordPath()
	{
		Persistor p = Persistor.getInstance();
		// One record per element ID, for example <persistence folder>/LESoundRecorder_<ID>.3gp;
		// each startRecording overwrites it.
		return ( p.getPersistanceFolderPath() + File.separator + "LESoundRecorder" + "_" + _layoutElementDescription.getID() + ".3gp");
	}

	/**
	 * *******************************************************************************************
	 * Tracking
	 */

	@Override
	protected void performStarted()
	{
		super.performStarted();
		if (_mediaPlayer != null)
		{
			// Statements use the current position and the duration cached at preparation, and are
			// skipped when no player exists.
			sendStatement(LayoutElementMedia.MediaStatementEnum.PLAY, LayoutElementMedia.MediaTypeEnum.AUDIO, _mediaPlayer.getCurrentPosition(), _durationAfterPreparation);
		}
	}

	@Override
	protected void performCompleted()
	{
		super.performCompleted();
		if (_mediaPlayer != null)
		{
			// Completion reports the cached duration as both the position and the duration.
			sendStatement(LayoutElementMedia.MediaStatementEnum.COMPLETE, LayoutElementMedia.MediaTypeEnum.AUDIO, _durationAfterPreparation, _durationAfterPreparation);
		}
	}

	@Override
	protected void performPaused()
	{
		super.performPaused();
		if (_mediaPlayer != null)
		{
			sendStatement(LayoutElementMedia.MediaStatementEnum.PAUSE, LayoutElementMedia.MediaTypeEnum.AUDIO, _mediaPlayer.getCurrentPosition(), _durationAfterPreparation);
		}
	}

	public void startRecording()
	{
		if (!isChannelAccessSubscribed(_layoutElementDescription.getChannel(), this))
		{
			subscribeChannelAccess(_layoutElementDescription.getChannel(), this);
		}
		// A second call while already recording only ensures the subscription. Otherwise playback
		// is stopped and flagged unloaded so that later playback goes through loadMedia.
		if (_currentState != STATE_RECORD)
		{
			_mediaControllerView.setVisibility(View.VISIBLE);

			if (_mediaPlayer != null)
			{
				_mediaPlayer.stop();
				_mediaPlayerPrepared = false;
				_isMediaLoaded = false;
			}
			_recorder = new MediaRecorder();
			File oldRecord = new File(buildRecordPath());
			// The old record is removed before the recorder writes to the same path.
			if (oldRecord.exists())
			{
				oldRecord.delete();
			}
			// MediaRecorder requires this order: source, then output format, then output file and
			// encoder, all before prepare.
			_recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
			_recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			_recorder.setOutputFile(buildRecordPath());
			_recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			try
			{
				_recorder.prepare();
				_mediaControllerView.setCaption(_layoutElementDescription.getCaption());
				_mediaControllerView.setAlwaysShown(true);

				_recorder.start();
				// The state becomes STATE_RECORD only after start succeeds; on IOException it
				// stays STATE_INDETERMINATE.
				_currentState = STATE_RECORD;

				_mediaControllerView.setRecorderBeginTime(System.currentTimeMillis());
				_mediaControllerView.forceUpdate();
			}
			catch (IOException e)
			{
				Log.e("LESoundRecorder", "compute() failed");
				_mediaControllerView.setCaption(getContext().getResources().getString(R.string.afdpreaderengine_cant_read_file));
				_mediaControllerView.setAlwaysShown(false);
				_mediaControllerView.setVisibility(View.VISIBLE);
				_mediaControllerView.show();
				_isMediaLoaded = false;
				_currentState = STATE_INDETERMINATE;
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stop the recorder.
	 */
	public void stopRecording()
	{
		// The state leaves STATE_RECORD before stopping, so the recording checks in the pause
		// handlers and deleteRecord see it as finished.
		if (_currentState == STATE_RECORD)
		{
			_mediaControllerView.show();
			Log.e("LESoundRecorder", "STOPRECORD " + buildRecordPath());
			_currentState = STATE_WAIT;

			try
			{
				// stop() throws a RuntimeException when no valid audio was captured; it is caught
				// so the recorder is still released and the file reloaded.
				_recorder.stop();
			}
			catch (RuntimeException e)
			{
				e.printStackTrace();
			}
			_recorder.release();
			_recorder = null;
			// Loads the fresh record without starting it, so the user can replay it.
			loadMedia(buildRecordPath(), false);
			_mediaControllerView.setAlwaysShown(true);
			_mediaControllerView.setVisibility(View.VISIBLE);
		}
		_mediaControllerView.forceUpdate();
	}

	public void deleteRecord()
	{
		// While recording, stopRecording runs first and the state becomes STATE_WAIT, so the
		// recursive call takes this branch exactly once.
		if (_currentState != STATE_RECORD)
		{
			File file = new File(buildRecordPath());
			if (file.exists())
			{
				file.delete();
				_isMediaLoaded = false;
			}
			if (_mediaPlayer != null)
			{
				_mediaPlayer.stop();
				_mediaPlayerPrepared = false;
				_isMediaLoaded = false;
			}
			_mediaControllerView.forceUpdate();
		}
		else
		{
			stopRecording();
			deleteRecord();
		}
		_mediaControllerView.setVisibility(View.INVISIBLE);
	}

	@Override
	public float getProgress() {
		// Adding 1 to both values avoids a zero divisor; position 0 of duration 0 gives 1.0, and
		// 4999 of 9999 gives 0.5.
		return _mediaPlayer == null ? 0 : (_mediaPlayer.getCurrentPosition() + 1.f) / (_mediaPlayer.getDuration() + 1.f);
	}

	//// -------------- Handlers
	Runnable playDelayedRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// Rechecks the player because this can run after an unload or reset; onActivityPause
			// also removes it from the queue.
			if (_mediaPlayer != null && _mediaPlayerPrepared)
			{
				_mediaPlayer.start();
				performStarted();
			}
		}
	};

}

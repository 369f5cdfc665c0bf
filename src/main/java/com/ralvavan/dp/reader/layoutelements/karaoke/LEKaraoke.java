package com.ralvavan.dp.reader.layoutelements.karaoke;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.layoutelements.IGenActionExecutor;
import com.ralvavan.dp.reader.layoutelements.LEMediaActionControl;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementMedia;
import com.ralvavan.dp.reader.layoutelements.pdf.LEPDF;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayoutEventWellListener;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LEKaraokeDescription;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.EventBusService;
import com.ralvavan.dp.reader.sdk.EventBusUtils;
import com.ralvavan.utils.SafeHandler;

import java.util.List;
import java.util.Map;

/**
 * Layout element Karaoke. Manages the highLightComponent in order to call the
 * appropriate methods on it during the MediaPlayer(SDK) read action.
 *
 */
public class LEKaraoke extends LESubLayout implements LEMediaActionControl, MediaPlayer.OnErrorListener,
    MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,  IGenActionExecutor<Map<String, String>> {

    private MediaPlayer _mediaPlayer;
    private boolean _isMediaLoaded;
    private boolean _isMediaPlayerPrepared;
    private boolean _isMediaEnded;
    private boolean _isMediaPaused;
    private boolean _isMediaPausedAfterActivityPause;
    
    /**
     * All gui for the highlights are managed by this special component.
     */
    private LEHighlight _highLightComponent;
    
    /**
     * To launch the highlight according to a period of time, we use a handler.
     * This hander is launched on the {@link MediaPlayer#start()}.
     */
    private Handler _karaokeHandler;
    
    /**
     * Message used during the creation of the karaokeHandler.
     */
    private Message _karaokeMessage;
    
    /**
     * The _currentAudioTrackID is used when the pdf audio compatible is enabled
     */
    private int _currentAudioTrackID;

    /**
     * This Runnable is launched on the onPrepared of the MediaPlayer.
     * It will do the same job as the init of the {@link LEKaraoke#_karaokeHandler} and 
     * set the first hightlight visible.
     */
    private Runnable playDelayedRunnable = new Runnable() {
        
        @Override
        public void run() {
            if (_mediaPlayer != null) {
                _mediaPlayer.start();
                // A fresh Bundle is used so restarting does not reuse the index left in the shared
                // bundle by the running chain.
                _karaokeBundle = new Bundle();
                _karaokeMessage = _karaokeHandler
                        .obtainMessage(LEKaraoke.SHOW_HIGHLIGHT);
                // Playback always restarts the highlight chain at index 0; the handler replaces it
                // with a saved pause position or a higher previous index.
                _karaokeBundle.putInt(HIGHLIGHT_INDEX, 0);
                _karaokeMessage.setData(_karaokeBundle);
                _karaokeHandler.sendMessage(_karaokeMessage);

                dispatchEvent(EventBusService.ReaderEvent.TYPE_READER_LE_MEDIA_STARTED);
            }
        }
    };
    
    /**
     * Used to send the index of the next highlight to show.
     */
    private Bundle _karaokeBundle = new Bundle();
    
    /**
     * This attribute is used to save the index of the highlight reached while the media is paused:
     * this allow to resume the highlights from it when the media is restarted.
     */
    private int _highlightPositionAtPause = -1;

    /**
     * Contains the time in milliseconds which highlights might be displayed.
     */
    private int _highLightApparitionDuration;
    
    /**
     * This code is used in order to know what to do when the {@link LEKaraoke#_karaokeHandler} receives a message.
     */
    public static final int SHOW_HIGHLIGHT = 0;
    
    /**
     * This key is used to send the index of the next highlight in the {@link Bundle} of the {@link LEKaraoke#_karaokeMessage}
     */
    public static final String HIGHLIGHT_INDEX = "highLightIndex";

    /**
     * This will store the last highlight's position, so that the highlight index never goes backwards.
     */
    private int _previousHighlightPosition = 0;

    /**
     * Instantiate the karaoke layout element.
     *
     * @param context
     */
    public LEKaraoke(Context context) {
        super(context);
        createKaraokeHandler();
    }

    @Override
    public LESubLayoutEventWellListener buildLEEventWell() {
        return new LEKaraokeEventWellListener(this);
    }

    @SuppressLint("HandlerLeak")
    private void createKaraokeHandler() {
        // The handler is created through SafeHandler and waited for, so it exists before the
        // constructor returns and the first message can be posted.
        SafeHandler.getInstance().postAndWait(new Runnable() {
            
            @Override
            public void run() {
                _karaokeHandler = new Handler() {

                    @Override
                    public void handleMessage(Message msg) {
                        // The handler is a self-rescheduling loop: each SHOW_HIGHLIGHT message
                        // decides which index to show, then posts the next message timed to that
                        // highlight's time code, so one chain of messages runs per playback.
                        int index = 0;
                        switch (msg.what) {
                            case SHOW_HIGHLIGHT:
                                // Four states of (paused, saved position): playing normally, pause
                                // just began, resuming after a pause, still paused. While paused
                                // the chain keeps ticking with the saved index instead of
                                // stopping.
                                if (_isMediaPaused == false && _highlightPositionAtPause == -1) {
                                    
                                    index = msg.getData().getInt(HIGHLIGHT_INDEX);
                                    // If the new index is higher than the previous one, we set it as the optimal index
                                    // Else we set the optimal index as the previous one
                                    if (_previousHighlightPosition <= index) {
                                        _previousHighlightPosition = index;
                                    } else {
                                        // Clamp so the shown index never moves backwards, e.g. a
                                        // stale message carrying 2 after index 5 was reached still
                                        // resumes from 5.
                                        index = _previousHighlightPosition;
                                    }
                                } else if (_isMediaPaused == true && _highlightPositionAtPause == -1) {
                                    //Store the current highlight position
                                    _highlightPositionAtPause = msg.getData().getInt(HIGHLIGHT_INDEX);
                                } else if (_isMediaPaused == false && _highlightPositionAtPause != -1) {
                                    //When the media is restored, we resume it to the the paused highlight position
                                    index = _highlightPositionAtPause;
                                    // Clearing the saved position here is what moves the handler
                                    // back to the normal playing branch on the next message.
                                    _highlightPositionAtPause = -1;
                                } else {
                                    //Provide the current highlight position during pause
                                    index = _highlightPositionAtPause;
                                }
                                
                                _karaokeMessage = _karaokeHandler.obtainMessage(LEKaraoke.SHOW_HIGHLIGHT);

                                //As we are looking for the next highlight position,
                                //we add his duration to the media player current position
                                if (_mediaPlayer != null
                                        && _isMediaPaused == false
                                        && canShowHighLigh(_mediaPlayer
                                        .getCurrentPosition() + _highLightApparitionDuration, index)) {
                                    // Look ahead by the apparition duration so a highlight appears
                                    // that many milliseconds before its time code; e.g. at
                                    // position 1000 with a 300 ms duration, a highlight timed at
                                    // 1200 is shown now.
                                    _karaokeBundle.putInt(HIGHLIGHT_INDEX, index + 1);
                                    _highLightComponent.setItemAtVisible(index);
                                } else {
                                    // Not yet due (or paused): retry the same index on the next
                                    // message.
                                    _karaokeBundle.putInt(HIGHLIGHT_INDEX, index);
                                }
                                
                                _karaokeMessage.setData(_karaokeBundle);
                                // The chain ends once index passes the last time code or the
                                // player is gone; no message is posted then.
                                if (_mediaPlayer != null
                                        && castDescription()
                                                .getHighlightTimes().size() > index
                                        && index >= 0) {
                                    _karaokeHandler.sendMessageDelayed(
                                            _karaokeMessage,
                                            getTimeDifference(
                                                    _mediaPlayer.getCurrentPosition() + _highLightApparitionDuration,
                                                    index));
                                }
                                break;
                        }
                    }
                };
            }
        });
    }

    @Override
    public void onPreload() {
        super.onPreload();
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Assumes the first layout container is a SubLayoutContainer; the LEHighlight found there
        // sets the look-ahead duration used by the handler.
        List<LayoutElement<?>> le = getLayoutContainers().get(0)
                .getLayoutElements();
        for (LayoutElement<?> current : le) {
            if (current instanceof LEHighlight) {
                _highLightComponent = (LEHighlight) current;
                _highLightApparitionDuration = _highLightComponent
                        .getLayoutElementDescription().getHighlightDetails()
                        .getApparitionDuration();
            } else if(current instanceof LEPDF) {
                ((LEPDF) current).setBlockRendererQuality(true, false);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (castDescription().isAutoPlay()) {
            loadMedia(getSourceFile(0), true);
        }
    }

    @Override
    public void onUnload() {
        super.onUnload();
        LayoutElementMedia.unsubscribeChannelAccess(castDescription().getChannel(), this);
        releaseMediaPlayer();
        // Requires onLoad to have found an LEHighlight, otherwise this throws.
        _highLightComponent.makeAllViewAtInvisible();
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
        // Remember only playback that was really running, so onActivityResume restarts nothing the
        // user had paused.
        if (_isMediaPaused == false && _mediaPlayer != null && _mediaPlayer.isPlaying()) {
            _isMediaPausedAfterActivityPause = true;
        }
        pauseMedia();
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        if (_isMediaPausedAfterActivityPause == false) {
            return;
        }
        startMedia();
        _isMediaPausedAfterActivityPause = false;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        _karaokeHandler.removeMessages(LEKaraoke.SHOW_HIGHLIGHT);
    }

    /**
     * Load the media at the given source path. Media will be started when
     * onPrepared is called.
     *
     * @param source the source media path
     * @param playWhenReady
     */
    public void loadMedia(final String source, final boolean playWhenReady) {
        // Loading runs on _handler; prepare() is synchronous, so onPrepared fires inside this
        // runnable before it returns.
        _handler.post(new Runnable() {

            @Override
            public void run() {
                _isMediaLoaded = true;
                LayoutElementMedia.subscribeChannelAccess(
                        castDescription().getChannel(), LEKaraoke.this);

                try {
                    _mediaPlayer = new MediaPlayer();
                    _mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    _mediaPlayer.setOnPreparedListener(LEKaraoke.this);
                    _mediaPlayer.setOnCompletionListener(LEKaraoke.this);
                    _mediaPlayer.setOnErrorListener(LEKaraoke.this);

                    // Plain http sources go through the string overload; anything else is parsed
                    // as a Uri with the application context.
                    if (source.startsWith("http://")) {
                        _mediaPlayer.setDataSource(source);
                    } else {
                        _mediaPlayer.setDataSource(getContext()
                                        .getApplicationContext(),
                                Uri.parse(source));
                    }

                    _mediaPlayer.prepare();
                } catch (Exception e) {
                    // Any failure during setup is routed through onError, which shows the error
                    // toast and resets the player.
                    _isMediaLoaded = false;
                    LEKaraoke.this.onError(_mediaPlayer, 0, 0);
                }

            }
        });

    }

    /**
     * If the PDFAudioCompat is enabled, the single tap should trigger some specific functionalities. Kept it here.<br/>
     * @param lePoint
     */
    public void onSingleTapConfirmed(Point lePoint) {
        if (castDescription().isPDFAudioCompatEnabled()) {
            pdfAudioCompatSingleTap(lePoint);
        } else {
            toggleMedia();
        }
    }

    /**
     * If the PDF audio compat is enabled, a single tap will always trigger the audio, directly.<br/>
     * @param lePoint
     */
    private void pdfAudioCompatSingleTap(Point lePoint) {
        int tappedHighlightIndex = _highLightComponent.getHightlightAtRelativePosition(lePoint);
        if (tappedHighlightIndex != -1) {
            int audioTrackForHighlight = _highLightComponent.getTrackForHighlight(tappedHighlightIndex);
            if (audioTrackForHighlight != -1) {
                // Tapping a highlight from another track drops the current player so startMedia
                // loads the new track.
                if (audioTrackForHighlight != _currentAudioTrackID) {
                    resetMedia();
                    _currentAudioTrackID = audioTrackForHighlight;
                }
                else {
                    if (_isMediaPlayerPrepared && !_isMediaEnded) {
                        pauseMedia();
                        // Same track: restart it from the beginning, with the highlight chain
                        // resuming from the tapped index set below.
                        _mediaPlayer.seekTo(0);
                    }
                }
                // Setting the saved position makes the handler resume at the tapped highlight
                // instead of index 0.
                _highlightPositionAtPause = tappedHighlightIndex;
                startMedia();
            }
            else {
                Log.d("LEKaraoke", "Couldn't determine highlight/track for this point = " + lePoint + ", highlight = "
                        + tappedHighlightIndex + ", track = " + audioTrackForHighlight);
            }
        }
        else {
            //Clicking on an area without highlight will stop the audio and clear the highlight
            releaseMediaPlayer();
            _karaokeHandler.removeMessages(LEKaraoke.SHOW_HIGHLIGHT);
            _highLightComponent.makeAllViewAtInvisible();
        }
    }

    /**
     * Pause the MediaPlayer of the LE and unsubscribe it from its media channel.
     */
    public void onMediaPaused() {
        LayoutElementMedia.unsubscribeChannelAccess(castDescription().getChannel(), this);
        
        // _isMediaPaused is set only when playback was actually running; an unprepared or stopped
        // player leaves it untouched.
        if (_isMediaPlayerPrepared && _mediaPlayer.isPlaying()) {
            _isMediaPaused = true;
            _mediaPlayer.pause();
        }
    }

    /**
     * Get the position of the MediaPlayer or return 0 if we can't access the media player.
     *
     * @return the current position of the MediaPlayer.
     */
    public int getMediaPlayerCurrentPosition() {
        int position = 0;
        if (_isMediaPlayerPrepared) {
            position = _mediaPlayer.getCurrentPosition();
        }
        return position;
    }

    /**
     * Subscribe the media player to its media channel and start the media player.
     */
    public void mediaStarted() {
        if (_isMediaPlayerPrepared) {
            if (!LayoutElementMedia.isChannelAccessSubscribed(castDescription().getChannel(), this)) {
                LayoutElementMedia.subscribeChannelAccess(castDescription().getChannel(), this);
            }
            _mediaPlayer.start();
        }
    }

    /**
     * Release the mediaplayer for resources. Also, initialize variables managing states of the player.
     */
    private void releaseMediaPlayer() {
        if (_mediaPlayer != null) {
            // Resetting the clamp index lets the next playback start again from highlight 0.
            _previousHighlightPosition = 0;
            _mediaPlayer.stop();
            _mediaPlayer.release();
            _mediaPlayer = null;
            _isMediaPlayerPrepared = false;
            _isMediaLoaded = false;
            _isMediaEnded = false;
            _isMediaPaused = false;
            _isMediaPausedAfterActivityPause = false;
        }
    }

    @Override
    public void startMedia() {
        // Three paths: resume a loaded player, replay an ended one through onPrepared, or load the
        // current track.
        if (_isMediaLoaded && !_isMediaEnded) {
            mediaStarted();
        }
        else if (_isMediaEnded) {
            _isMediaEnded = false;
            onPrepared(_mediaPlayer);
        }
        else {
            loadMedia(getSourceFile(_currentAudioTrackID), true);
        }
        // Cleared after every path so the handler leaves its paused branches on the next message.
        _isMediaPaused = false;
    }

    @Override
    public void pauseMedia() {
        onMediaPaused();
        dispatchEvent(EventBusService.ReaderEvent.TYPE_READER_LE_MEDIA_PAUSED);
    }

    @Override
    public void toggleMedia() {
        // Unlike pauseMedia, toggling to pause dispatches no pause event.
        if ((_mediaPlayer != null) && (_mediaPlayer.isPlaying())) {
            onMediaPaused();
        }
        else {
            startMedia();
        }
    }

    @Override
    public void resetMedia() {
        LayoutElementMedia.unsubscribeChannelAccess(castDescription().getChannel(), this);
        releaseMediaPlayer();
        dispatchEvent(EventBusService.ReaderEvent.TYPE_READER_LE_MEDIA_STOPPED);
    }

    @Override
    public void goToMedia(int timeMillisecond) {
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        _isMediaPlayerPrepared = true;
        _highLightComponent.addAllView();
        // Start is postponed by the description's auto-play delay; playDelayedRunnable then starts
        // the player and the highlight chain.
        postDelayed(playDelayedRunnable,
                castDescription().getAutoPlayDelay());
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        _isMediaEnded = true;
        LayoutElementMedia.unsubscribeChannelAccess(castDescription().getChannel(), this);
        _previousHighlightPosition = 0;
        // Pending highlight messages are dropped so the chain cannot keep showing highlights after
        // the end.
        _karaokeHandler.removeMessages(LEKaraoke.SHOW_HIGHLIGHT);
        _highLightComponent.makeAllViewAtInvisible();
        List<AveActionDescription> finishedMediaAction = ((LEKaraokeDescription) _layoutElementDescription).getAveActions(AveActionDescription.TriggerType.FinishedMedia);
        for (AveActionDescription aveActionDescription : finishedMediaAction) {
            performOnAveAction(aveActionDescription);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e("LESound", "onError : " + what + ", " + extra);
        Toast.makeText(getContext(), R.string.afdpreaderengine_lekaraoke_error, Toast.LENGTH_LONG).show();

        // The reset is posted so it runs after onCompletion below has fired the finished-media
        // actions.
        _handler.post(new Runnable() {

            @Override
            public void run() {
                LayoutElementMedia.unsubscribeChannelAccess(castDescription().getChannel(), LEKaraoke.this);

                _isMediaPlayerPrepared = false;
                resetMedia();
            }
        });

        // An error is treated as completion, so finished-media actions also run after a failure.
        onCompletion(_mediaPlayer);
        return true;
    }

    /**
     * Returns the description casted in karaoke description
     *
     * @return description as a LEKaraokeDescription
     */
    private LEKaraokeDescription castDescription() {
        return (LEKaraokeDescription) _layoutElementDescription;
    }

    /**
     * Return the source file of this LE.
     *
     * @return the source file or null
     */
    public String getSourceFile(int currentAudioTrackID) {
        String res = null;
        // Returns null when there is no description, no track list, or no track or path at that
        // index.
        if (_layoutElementDescription != null
                && castDescription().getAudioTracks() != null
                && castDescription().getAudioTracks().get(currentAudioTrackID) != null
                && castDescription().getAudioTracks().get(currentAudioTrackID).getAbsoluteFilePath() != null) {
            res = castDescription().getAudioTracks().get(currentAudioTrackID).getAbsoluteFilePath();
        }
        return res;
    }

    /**
     * Indicates if the mediaPlayer is playing.
     * 
     * @return true if the mediaPlayer is playing.
     */
    public boolean isMediaPlaying() {
        boolean isPlaying = false;
        if (_isMediaPlayerPrepared) {
            isPlaying = _mediaPlayer.isPlaying();
        }
        return isPlaying;
    }

    /**
     * Get the time between the index of the next highlight to show and the time code in millisecond.
     * This will be used to launch the message in the {@link LEKaraoke#_karaokeHandler} at the accurate time.
     * 
     * @param milliseconds Current position of the MediaPlayer. 
     * @param index index of the next highlight.
     * @return the delay in milliseconds, never negative
     */
    private int getTimeDifference(int milliseconds, int index) {
        LEKaraokeDescription.TimeCodes currentTimeCodes = castDescription().getHighlightTimes().get(index);
         
        int result = currentTimeCodes.getTime() - milliseconds;
        // Clamped at zero so an overdue highlight is retried immediately, e.g. time code 1000 at
        // position 1500 gives 0, not -500.
        if (result < 0) {
            result = 0;
        }
        return result;
    }

    /**
     * Utility method to determine if we can show the next highlight.
     * 
     * @param milliseconds
     * @param index
     * @return true if the highlight at the given index can be shown
     */
    private boolean canShowHighLigh(int milliseconds, int index) {
        boolean findResult = false;
        LEKaraokeDescription.TimeCodes currentTimeCodes;
        if (castDescription().isPDFAudioCompatEnabled()) {
            // In PDF audio compat mode every index is due at once, so timing is ignored.
            findResult = true;
        } else if (castDescription().getHighlightTimes().size() > index) {
            currentTimeCodes = castDescription().getHighlightTimes().get(index);
            if (currentTimeCodes.getTime() <= milliseconds) {
                findResult = true;
            }
        }
        return findResult;
    }

    @Override
    public void executeGenAction(AveGenAction genericAction) {
        // Each action is accepted either by name or by its numeric code.
        if (genericAction.getActionName().equals("start") || genericAction.getActionName().equals("812")) {
            startMedia();
        } else if (genericAction.getActionName().equals("pause") || genericAction.getActionName().equals("814")) {
            pauseMedia();
        } else if (genericAction.getActionName().equals("reset") || genericAction.getActionName().equals("813")) {
            resetMedia();
        } else if (genericAction.getActionName().equals("toggle") || genericAction.getActionName().equals("815")) {
            toggleMedia();
        }
    }
    
    @Override
    public void executeGenAction(View sender, AveGenAction genericAction) {
        executeGenAction(genericAction);
    }

    @Override
    public void executeGenericParserResult(AveGenAction genericAction, List<Map<String, String>> parserResult) {
    }
    
    private void dispatchEvent(int eventType) {
    	if (getContext() instanceof AVEReaderContext) {
    		// The player is already released when a reset is dispatched
    		int position = _mediaPlayer != null ? _mediaPlayer.getCurrentPosition() : 0;
    		EventBusUtils.dispatchLEEvent((AVEReaderContext) getContext(), eventType, getLayoutElementDescription(), (float) position);
    	}
    }

}

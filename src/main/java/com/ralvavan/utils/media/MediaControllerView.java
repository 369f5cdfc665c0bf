/*
 * A playback and recording control bar that inflates a layout holding a pause/play button, a seek
 * bar, current and end time labels, a caption and an optional fullscreen button. All player state
 * is read and changed through the MediaPlayerViewListener supplied by setMediaPlayer, and the bar
 * shows nothing useful until one is set. A main-looper Handler drives the periodic work: a
 * progress refresh aligned to whole seconds, an amplitude refresh while recording, an elapsed
 * recording time refresh, and the auto-hide timeout. While mShowing is true and mDragging is
 * false, these loops keep rescheduling themselves; otherwise they stop. When the size changes,
 * updateViews hides widgets in steps to fit the available width.
 */
package com.ralvavan.utils.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralvavan.framework.R;
import com.ralvavan.framework.utils.view.Pixels;

import java.util.Formatter;
import java.util.Locale;

public class MediaControllerView extends FrameLayout implements View.OnClickListener {
    /**
     * Callbacks the controller uses to query and drive the player; positions and durations are
     * milliseconds, as stringForTime formats them that way.
     */
    public interface MediaPlayerViewListener {
        void onMediaStarted();

        void onMediaPaused();

        boolean isMediaPlaying();

        boolean isMediaRecording();

        int getMediaCurrentPosition();

        int getMediaDuration();

        void seekMediaTo(int i);

        /**
         * Expected as 0 to 100; it is multiplied by 10 to fit the seek bar's 0 to 1000 range.
         */
        int getMediaBufferPercentage();

        /**
         * Normalized against 32767 by setProgressAmplitude to fill the seek bar while recording.
         */
        int getMediaSignalValue();
    }

    /**
     * Notified by the FADE_OUT message just before the bar hides itself.
     */
    public interface OnInactivityListener {
        void onTimeout(View v);
    }

    protected MediaPlayerViewListener mPlayer;
    protected LinearLayout layoutProgressBar;
    protected Context mContext;
    protected LinearLayout mRoot;
    protected SeekBar mProgress;
    protected TextView mEndTime, mCurrentTime, captionView, mSlashView;
    /**
     * True from onStartTrackingTouch to onStopTrackingTouch; while set, the refresh methods return
     * early and the handler loops do not reschedule.
     */
    protected boolean mDragging;
    protected static final int sDefaultTimeout = 3000;
    /**
     * Message codes handled by mHandler; the delayed FADE_OUT is removed by clearTimeout and
     * re-queued by show and refreshTimeout.
     */
    protected static final int FADE_OUT = 1;
    protected static final int SHOW_PROGRESS = 2;
    protected static final int SHOW_AMPLITUDE = 3;
    //Refresh time for the record duration
    protected static final int REFRESH_TIME = 4;
    //Recording amplitude refresh delay 40 -> 25 times per second
    protected static final int RECORDING_AMPLITUDE_REFRESH_DELAY = 40;
    /**
     * Shared buffer behind mFormatter, cleared on each stringForTime call, so formatting must stay
     * on one thread.
     */
    StringBuilder mFormatBuilder;
    /**
     * Gates the handler's refresh loops and the first-show branch of show(int).
     */
    protected boolean mShowing;
    Formatter mFormatter;
    protected ImageView mPauseButton, mFullScreenButton;
    protected OnInactivityListener _timeoutListener;
    /**
     * While true, hide does nothing, so the bar stays visible even when FADE_OUT fires.
     */
    protected boolean alwaysShown;
    /**
     * Wall-clock start of recording in milliseconds; setRecordingTime subtracts it from
     * System.currentTimeMillis().
     */
    protected long _recorderBeginTime;

    protected boolean mListenersSet;
    protected View.OnClickListener mNextListener, mPrevListener;
    /**
     * Last duration read by setProgressDuration, forced to 0 above ten hours; getMSecondsProgress
     * scales by it.
     */
    protected int mediaDuration;
    protected int mediaMaxAmplitude;

    protected boolean mUseFastForward;
    protected boolean mFromXml;
    protected LinearLayout timeControlLayout;

    protected FullScreenListener mFullScreenListener;
    protected static final int POPUP_TIMEOUT = 3000;

    /**
     * Inflation constructor: it zeroes the vertical padding of the inflated row, while the other
     * constructors keep or set it.
     */
    public MediaControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);


        mContext = context;
        mUseFastForward = true;
        mFromXml = true;
        // makeControllerView also assigns mRoot itself before returning it.
        mRoot = makeControllerView();
        //remove extra bottom padding
        mRoot.setPadding(mRoot.getPaddingLeft(), 0, mRoot.getPaddingRight(), 0);
        addView(mRoot);

    }

    public void setOnInactivityListener(OnInactivityListener listener) {
        _timeoutListener = listener;
    }

    protected void performOnTimeout() {
        if (_timeoutListener != null)
            _timeoutListener.onTimeout(this);

    }

    /**
     * updateViews is posted rather than called directly so that it runs after this layout pass,
     * when getWidth() already reports the new size.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        post(new Runnable() {

            @Override
            public void run() {
                updateViews();

            }
        });
    }

    /**
     * Chooses one of five widget sets by comparing the width against raw pixel thresholds. For
     * example, with a 48 px pause button, a 48 px fullscreen button, no padding and a width of
     * 100, 100 is not below 96 but is below 161, so only the two buttons remain. measure(0, 0)
     * uses an unspecified spec, so each view reports its natural width.
     */
    protected void updateViews() {
        int widthPauseButton, widthFullScreenButton = 0, widthCurrentTime, widthEndTime;

        int paddingLR = mRoot.getPaddingLeft() + mRoot.getPaddingRight();
        mPauseButton.measure(0, 0);
        widthPauseButton = mPauseButton.getMeasuredWidth();
        mFullScreenButton.measure(0, 0);
        widthFullScreenButton = mFullScreenButton.getMeasuredWidth();
        // The fullscreen button is hidden without a listener, so its width must not count against
        // the space.
        if (mFullScreenListener == null)
            widthFullScreenButton = 0;

        mCurrentTime.measure(0, 0);
        widthCurrentTime = mCurrentTime.getMeasuredWidth();
        mEndTime.measure(0, 0);
        widthEndTime = mEndTime.getMeasuredWidth();

        // Narrowest case: only the pause button is kept, and it is hidden too while recording.
        if (getWidth() < widthPauseButton + widthFullScreenButton + paddingLR) {
            setPausePlayVisibility();
            mFullScreenButton.setVisibility(View.GONE);
            mCurrentTime.setVisibility(View.GONE);
            layoutProgressBar.setVisibility(View.GONE);
            mEndTime.setVisibility(View.GONE);
            captionView.setVisibility(View.GONE);
            mSlashView.setVisibility(View.GONE);
        } else if (getWidth() < widthPauseButton + widthFullScreenButton + 65 + paddingLR) {
            setPausePlayVisibility();
            mFullScreenButton.setVisibility(View.VISIBLE);
            mCurrentTime.setVisibility(View.GONE);
            layoutProgressBar.setVisibility(View.GONE);
            mEndTime.setVisibility(View.GONE);
            mSlashView.setVisibility(View.GONE);
            captionView.setVisibility(View.GONE);
            mProgress.setVisibility(View.GONE);
        } else if (getWidth() < widthPauseButton + widthFullScreenButton + 65 + widthCurrentTime + widthEndTime
                + paddingLR) {
            // The progress bar fits, but the time labels do not.
            setPausePlayVisibility();
            mFullScreenButton.setVisibility(View.VISIBLE);

            mCurrentTime.setVisibility(View.GONE);
            layoutProgressBar.setVisibility(View.VISIBLE);
            mEndTime.setVisibility(View.GONE);
            mSlashView.setVisibility(View.GONE);
            captionView.setVisibility(View.GONE);
            mProgress.setVisibility(View.VISIBLE);
        } else if (getWidth() < widthPauseButton + widthFullScreenButton + 90 + widthCurrentTime + widthEndTime
                + paddingLR) {
            // Both time labels fit, but not the extra 25 px the caption and slash need.
            setPausePlayVisibility();
            mFullScreenButton.setVisibility(View.VISIBLE);

            mCurrentTime.setVisibility(View.VISIBLE);
            layoutProgressBar.setVisibility(View.VISIBLE);
            setEndTimeVisibility();
            mSlashView.setVisibility(View.GONE);
            captionView.setVisibility(View.GONE);
            mProgress.setVisibility(View.VISIBLE);
        } else {
            // Full width: everything is shown, and the checks below then adjust the seek bar and
            // the caption.
            setPausePlayVisibility();
            mFullScreenButton.setVisibility(View.VISIBLE);
            setEndTimeVisibility();
            layoutProgressBar.setVisibility(View.VISIBLE);
            mCurrentTime.setVisibility(View.VISIBLE);
            mProgress.setVisibility(View.VISIBLE);

            // A seek bar narrower than 30 px, measured in the previous pass, is swapped for the
            // slash separator.
            if (mProgress.getVisibility() == View.VISIBLE && mProgress.getMeasuredWidth() < 30 && mSlashView != null) {
                mProgress.setVisibility(View.GONE);
                mSlashView.setVisibility(View.VISIBLE);
            }

            // getContentWidthWithoutProgress uses widths from the last layout, so the seek bar
            // comes back as soon as the rest plus 30 px fits.
            if (getContentWidthWithoutProgress() + 30 < getWidth()) {
                mProgress.setVisibility(View.VISIBLE);
                mSlashView.setVisibility(View.GONE);
            }


            // Caption width above 150 px, used below to decide whether the caption may wrap its
            // content.
            int textSize = captionView.getMeasuredWidth() - 150;

            captionView.setVisibility(captionView.getText() != null && !captionView.getText().equals("") ? View.VISIBLE
                    : View.GONE);

            // With the seek bar 100 px wide and the caption 180 px wide, textSize is 30 and 130 is
            // not above 150. The first branch is skipped, and 100 < 150 gives the caption a fixed
            // 150 px width.
            if (mProgress.getVisibility() == View.VISIBLE && mProgress.getMeasuredWidth() + (textSize) > 150) {
                captionView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
            } else if (mProgress.getVisibility() == View.VISIBLE && mProgress.getMeasuredWidth() < 150) {
                captionView.setLayoutParams(new LinearLayout.LayoutParams(150, LayoutParams.FILL_PARENT));
            }

            if (captionView.getVisibility() == View.VISIBLE) {
                mRoot.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            }

        }
        //fullscreen is priority to the captions
        if (mFullScreenListener != null)
            mFullScreenButton.setVisibility(View.VISIBLE);
        else
            mFullScreenButton.setVisibility(View.GONE);

        // Visibility and layout param changes only take effect after a new layout of both
        // containers.
        mRoot.requestLayout();
        timeControlLayout.requestLayout();
    }

    /**
     * Recording cannot be paused from this bar, so the button is removed while recording.
     */
    private void setPausePlayVisibility() {
        if (mPlayer != null && mPlayer.isMediaRecording())
            mPauseButton.setVisibility(View.GONE);
        else
            mPauseButton.setVisibility(View.VISIBLE);

    }

    private void setEndTimeVisibility() {
        if (mPlayer != null && mPlayer.isMediaRecording())
            mEndTime.setVisibility(View.GONE);
        else
            mEndTime.setVisibility(View.VISIBLE);

    }

    /**
     * Sums the widths from the last layout; the fullscreen button and seek bar are left out, and
     * the caption counts only when visible.
     */
    protected int getContentWidthWithoutProgress() {
        int result = mPauseButton.getWidth() + mCurrentTime.getWidth() + mEndTime.getWidth() + mSlashView.getWidth();

        if (captionView.getVisibility() == View.VISIBLE)
            result += captionView.getWidth();

        return result;
    }

    /**
     * Bound to the main looper so that the view updates in each branch run on the UI thread,
     * whichever thread sends the message.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            int pos;
            switch (msg.what) {
                // The inactivity listener hears about the timeout before hide, even when
                // alwaysShown stops the hide.
                case FADE_OUT:
                    performOnTimeout();
                    hide();
                    break;
                // Reschedules at the next whole second of playback: at position 2300 the delay is
                // 1000 - 300 = 700 ms. The loop ends once paused, hidden or dragging.
                case SHOW_PROGRESS:
                    updatePausePlay();
                    pos = setProgressDuration();
                    if (!mDragging && mShowing && mPlayer != null && mPlayer.isMediaPlaying()) {
                        msg = obtainMessage(SHOW_PROGRESS);
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
                // Amplitude is sampled every 33 ms, about 30 times a second, only while recording
                // and shown.
                case SHOW_AMPLITUDE:
                    setProgressAmplitude();
                    if (!mDragging && mShowing && mPlayer != null && mPlayer.isMediaRecording()) {
                        msg = obtainMessage(SHOW_AMPLITUDE);

                        sendMessageDelayed(msg, 33L);
                    }
                    break;
                // Elapsed recording time, aligned to whole seconds the same way as SHOW_PROGRESS.
                case REFRESH_TIME:
                    if (!mDragging && mShowing && mPlayer != null && mPlayer.isMediaRecording()) {
                        pos = setRecordingTime();
                        msg = obtainMessage(REFRESH_TIME);
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Programmatic constructor that pads the row by 3 dp above and below.
     */
    public MediaControllerView(Context context, boolean useFastForward) {
        super(context);

        mContext = context;
        mUseFastForward = useFastForward;

        mRoot = makeControllerView();
        mRoot.setPadding(mRoot.getPaddingLeft(), Pixels.convertDipsToPixels(3), mRoot.getPaddingRight(),
                Pixels.convertDipsToPixels(3));
        addView(mRoot);
    }

    /**
     * Keeps the inflated layout's own padding.
     */
    public MediaControllerView(Context context) {
        super(context);
        mContext = context;
        mUseFastForward = true;

        mRoot = makeControllerView();
        addView(mRoot);
    }

    /**
     * Refreshes the play/pause icon at once so that it matches the new player's state.
     */
    public void setMediaPlayer(MediaPlayerViewListener player) {
        mPlayer = player;
        updatePausePlay();
    }

    /**
     * Create the view that holds the widgets that control playback. Derived
     * classes can override this to create their own.
     *
     * @return The controller view.
     */
    protected LinearLayout makeControllerView() {
        // Inflated without a parent; the constructors add the result as the only child.
        LayoutInflater inflate = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRoot = (LinearLayout) inflate.inflate(R.layout.media_controller, null);

        initControllerView(mRoot);

        return mRoot;
    }

    /**
     * updateViews dereferences the caption, time, slash and layout views without null checks, so
     * the layout must contain those ids.
     */
    protected void initControllerView(View v) {
        layoutProgressBar = (LinearLayout) v.findViewById(R.id.layout_progress);
        captionView = (TextView) v.findViewById(R.id.caption);
        captionView.setVisibility(View.GONE);
        timeControlLayout = (LinearLayout) v.findViewById(R.id.time_control);
        mPauseButton = (ImageView) v.findViewById(R.id.pause);
        if (mPauseButton != null) {

            mPauseButton.requestFocus();
            mPauseButton.setOnClickListener(mPauseListener);
            mPauseButton.setPadding(0, 4, 4, 4);
        }
        if (mProgress != null) {
            mProgress.setOnClickListener(this);
        }

        mProgress = (SeekBar) v.findViewById(R.id.mediacontroller_progress);
        if (mProgress != null) {
            SeekBar seeker = mProgress;
            // Removes the drag thumb; a failure is only logged, and the seek listener is still
            // attached.
            try {
                seeker.setThumb(null);
            } catch (Exception e) {
                Log.w("", "sending null to the seek bar thumb");
            }
            seeker.setOnSeekBarChangeListener(mSeekListener);
            // Progress is kept in thousandths of the duration, which every conversion in this
            // class assumes.
            mProgress.setMax(1000);
        }

        mFullScreenButton = (ImageView) v.findViewById(R.id.fullscreen);
        if (mFullScreenButton != null) {
            mFullScreenButton.setPadding(4, 4, 0, 4);
            mFullScreenButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mFullScreenButton.setImageResource(R.drawable.ic_fullscreen);
            mFullScreenButton.setOnClickListener(this);
            // During construction no listener is set yet, so the button starts GONE until
            // setFullScreenListener runs updateViews.
            if (mFullScreenListener != null)
                mFullScreenButton.setVisibility(View.VISIBLE);
            else
                mFullScreenButton.setVisibility(View.GONE);
        }

        mSlashView = (TextView) v.findViewById(R.id.slash);


        mEndTime = (TextView) v.findViewById(R.id.time);
        mCurrentTime = (TextView) v.findViewById(R.id.time_current);
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
    }

    /**
     * A null or empty caption hides the label, so it takes no space in the row.
     */
    public void setCaption(String caption) {
        if (captionView != null) {
            captionView.setText(caption);
            if (caption != null && !caption.equals(""))
                captionView.setVisibility(View.VISIBLE);
            else
                captionView.setVisibility(View.GONE);
        }
    }

    /**
     * Show the controller on screen. It will go away automatically after 3
     * seconds
     */
    public void show() {
        show(sDefaultTimeout);
    }

    /**
     * Show the controller on screen.
     *
     * @param timeout The timeout in milliseconds. Call hide() to hide it
     *                immediately.
     */
    public void show(int timeout) {
        // A pending fade is dropped first so that each call restarts the timeout from now.
        clearTimeout();

        if (!mShowing) {
            setProgressDuration();

            setVisibility(View.VISIBLE);
            mShowing = true;
        }
        updatePausePlay();
        // Starts the progress loop, which keeps itself going only while playing.
        mHandler.sendEmptyMessage(SHOW_PROGRESS);

        Message msg = mHandler.obtainMessage(FADE_OUT);
        // A timeout of 0 schedules no fade, so the bar stays until hide is called.
        if (timeout != 0) {
            mHandler.sendMessageDelayed(msg, timeout);
        }
    }


    public boolean isShowing() {
        return mShowing;
    }

    /**
     * Only the progress loop is removed; the amplitude and time loops stop on their next tick
     * because mShowing becomes false. INVISIBLE keeps the bar's space in the parent.
     */
    public void hide() {
        if (!alwaysShown && mShowing) {
            try {
                mHandler.removeMessages(SHOW_PROGRESS);
                setVisibility(View.INVISIBLE);
            } catch (IllegalArgumentException ex) {
                Log.w("MediaController", "already removed");
            }
            mShowing = false;
        }
    }

    /**
     * Returns the controller's own main-looper handler, so callers can queue the message codes
     * above on it.
     */
    @Override
    public Handler getHandler() {
        return mHandler;
    }

    /**
     * 3725000 ms gives 3725 s, so 1 h, 2 min and 5 s, formatted as "1:02:05"; 65000 ms gives
     * "01:05", since hours appear only when above zero.
     */
    public String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * Moves the seek bar, the buffer marker and both labels; at position 30000 of 120000 the bar
     * is set to 250, and a buffer of 50 gives 500.
     */
    protected int setProgressDuration() {
        int position = 0;
        if (mPlayer == null || mDragging) {
            return position;
        }

        position = mPlayer.getMediaCurrentPosition();
        mediaDuration = mPlayer.getMediaDuration();
        if (mProgress != null) {
            long pos = 0L;
            if (mediaDuration > 0) {
                // use long to avoid overflow
                pos = 1000L * position / mediaDuration;
            }
            mProgress.setProgress((int) pos);
            int percent = mPlayer.getMediaBufferPercentage();
            mProgress.setSecondaryProgress(percent * 10);
        }

        if (mEndTime != null) {
            // Durations over ten hours show as 00:00 and also leave mediaDuration at 0 for
            // getMSecondsProgress.
            if (mediaDuration > (10 * 3600 * 1000)) {
                mediaDuration = 0;
            }
            mEndTime.setText(stringForTime(mediaDuration));
        }
        if (mCurrentTime != null) {
            mCurrentTime.setText(stringForTime(position));
        }

        // The raw position is returned so that SHOW_PROGRESS can align its next tick to the
        // second.
        return position;
    }


    /**
     * Returns 0, which gives a full one-second delay, when the player is missing, dragging is on
     * or there is no time label.
     */
    protected int setRecordingTime() {
        int position = 0;
        if (mPlayer == null || mDragging) {
            return position;
        }

        if (mCurrentTime != null) {
            long timeLong = System.currentTimeMillis() - _recorderBeginTime;
            position = (int) timeLong;
            mCurrentTime.setText(stringForTime(position));
        }

        return position;
    }

    /**
     * 1000L keeps the product in long range; an amplitude of 16384 gives 1000 * 16384 / 32767 =
     * 500.
     */
    protected int setProgressAmplitude() {
        int amplitude = 0;
        if (mPlayer == null || mDragging) {
            return amplitude;
        }

        if (mProgress != null) {
            amplitude = mPlayer.getMediaSignalValue();
            // max amplitude 32767, media amplitude normalization
            mediaMaxAmplitude = 32767;
            long pos = 1000L * amplitude / mediaMaxAmplitude;
            mProgress.setProgress((int) pos);
        }

        return amplitude;
    }

    /**
     * Any touch is consumed and restarts the auto-hide timeout.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        show(sDefaultTimeout);
        return true;
    }

    /**
     * Returns false, so the trackball event still reaches other handlers after the bar is shown.
     */
    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        show(sDefaultTimeout);
        return false;
    }

    /**
     * Only the first key-down of headset, play/pause or space toggles playback; repeats and
     * key-ups of those keys fall to the last branch. Back and menu hide the bar and are consumed,
     * volume keys pass on without showing it, and stop pauses only while playing.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean bDispatch = true;
        int keyCode = event.getKeyCode();

        if (event.getRepeatCount() == 0
                && (event.getAction() == KeyEvent.ACTION_DOWN)
                && (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_SPACE)) {
            doPauseResume();
            show(sDefaultTimeout);
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
            if (mPlayer != null && mPlayer.isMediaPlaying()) {
                mPlayer.onMediaPaused();
                updatePausePlay();
            }

        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            bDispatch = super.dispatchKeyEvent(event);
        } else if (keyCode == KeyEvent.KEYCODE_BACK
                || keyCode == KeyEvent.KEYCODE_MENU) {
            hide();

        } else {
            show(sDefaultTimeout);
            bDispatch = super.dispatchKeyEvent(event);
        }

        return bDispatch;
    }

    /**
     * Toggles playback and restarts the timeout, so the bar does not vanish right after a tap.
     */
    protected View.OnClickListener mPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doPauseResume();
            show(sDefaultTimeout);
        }
    };

    /**
     * Looks the button up again from mRoot, so it is safe to call before inflation has finished;
     * the icon shows pause while playing and play otherwise.
     */
    protected void updatePausePlay() {
        if (mRoot == null)
            return;

        ImageView button = (ImageView) mRoot.findViewById(R.id.pause);
        if (button == null)
            return;

        if (mPlayer != null && mPlayer.isMediaPlaying()) {
            button.setImageResource(R.drawable.ic_pause);
        } else {
            button.setImageResource(R.drawable.ic_play);
        }
    }

    /**
     * Sending SHOW_PROGRESS refreshes the labels at once; the loop continues only if the player
     * now reports that it is playing.
     */
    public void doStart() {
        if (mPlayer != null && !mPlayer.isMediaPlaying()) {
            mPlayer.onMediaStarted();
        }
        updatePausePlay();
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
    }

    public void doPause() {
        if (mPlayer != null && mPlayer.isMediaPlaying()) {
            mPlayer.onMediaPaused();
        }
        updatePausePlay();
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
    }

    /**
     * With no player, only the icon and labels refresh.
     */
    public void doPauseResume() {
        if (mPlayer != null) {
            if (mPlayer.isMediaPlaying()) {
                mPlayer.onMediaPaused();
            } else {
                mPlayer.onMediaStarted();
            }
        }
        updatePausePlay();
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
    }

    /**
     * Re-evaluates the layout and restarts the loop that fits the current mode: amplitude and time
     * while recording, progress otherwise.
     */
    public void forceUpdate() {
        updatePausePlay();
        updateViews();
        if (mPlayer != null && mPlayer.isMediaRecording()) {
            mHandler.sendEmptyMessage(SHOW_AMPLITUDE);
            mHandler.sendEmptyMessage(REFRESH_TIME);
        } else
            mHandler.sendEmptyMessage(SHOW_PROGRESS);
    }

    /**
     * Recording is started through the same onMediaStarted callback as playback.
     */
    public void doRecord() {
        if (mPlayer != null && !mPlayer.isMediaRecording()) {
            mPlayer.onMediaStarted();
        }
        updatePausePlay();
        mHandler.sendEmptyMessage(SHOW_AMPLITUDE);
    }

    /**
     * Jumps back 5 s; the result is not clamped, so positions below zero go to seekMediaTo
     * unchanged.
     */
    protected View.OnClickListener mRewListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int pos = mPlayer.getMediaCurrentPosition();
            pos -= 5000; // milliseconds
            mPlayer.seekMediaTo(pos);
            setProgressDuration();

            show(sDefaultTimeout);
        }
    };

    /**
     * Jumps ahead 15 s with no clamp at the duration.
     */
    protected View.OnClickListener mFfwdListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int pos = mPlayer.getMediaCurrentPosition();
            pos += 15000; // milliseconds
            mPlayer.seekMediaTo(pos);
            setProgressDuration();
            show(sDefaultTimeout);
        }
    };

    public void clearTimeout() {
        mHandler.removeMessages(FADE_OUT);

    }

    /**
     * Restarts the default 3 s fade without touching visibility.
     */
    public void refreshTimeout() {
        clearTimeout();
        mHandler.sendEmptyMessageDelayed(FADE_OUT, sDefaultTimeout);
    }

    protected SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // An hour-long timeout keeps the bar up for the whole drag.
            show(3600000);


            mDragging = true;
            mHandler.removeMessages(SHOW_PROGRESS);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (!fromuser) {
                return;
            }

            // With a duration of 200000 and progress 250, the new position is 200000 * 250 / 1000
            // = 50000 ms; the long cast avoids overflow on long media.
            long newposition = ((long) mPlayer.getMediaDuration() * progress) / 1000L;
            mPlayer.seekMediaTo((int) newposition);
            if (mCurrentTime != null)
                mCurrentTime.setText(stringForTime((int) newposition));
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // mDragging must be cleared first, or setProgressDuration would return early and the
            // loop would not restart.
            mDragging = false;
            setProgressDuration();

            updatePausePlay();
            show(sDefaultTimeout);

            mHandler.sendEmptyMessage(SHOW_PROGRESS);
        }
    };

    @Override
    public void setEnabled(boolean enabled) {
        if (mPauseButton != null) {
            mPauseButton.setEnabled(enabled);
        }
        if (mProgress != null) {
            mProgress.setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }

    /**
     * Calls show(0), which cancels any pending fade and schedules none, even when the flag is
     * cleared; a later show or refreshTimeout brings auto-hide back.
     */
    public void setAlwaysShown(boolean alwaysShown) {
        this.alwaysShown = alwaysShown;
        show(0);
    }

    public boolean isAlwaysShown() {
        return alwaysShown;
    }

    /**
     * The layout is recomputed so that the fullscreen button and its width take effect at once.
     */
    public void setFullScreenListener(FullScreenListener fullScreenListener) {
        this.mFullScreenListener = fullScreenListener;
        updateViews();
        requestLayout();
    }

    public interface FullScreenListener {
        void gotoFullScreen();
    }

    /**
     * Converts thousandths back to milliseconds: progress 250 with a duration of 120000 gives
     * 30000.
     */
    public int getMSecondsProgress() {
        int msecProgress = (int) ((((float) getProgress()) / (float) 1000) * mediaDuration);
        return msecProgress;
    }

    @Override
    public void onClick(View v) {
        if (v == mFullScreenButton && mFullScreenListener != null) {
            mFullScreenListener.gotoFullScreen();
        }
    }

    /**
     * Returns 0, and getMax returns 1, when the layout has no seek bar.
     */
    public int getProgress() {
        return mProgress == null ? 0 : mProgress.getProgress();
    }

    public int getMax() {
        return mProgress == null ? 1 : mProgress.getMax();
    }

    /**
     * Changes only the flag, not visibility; it decides whether the loops continue and whether
     * show takes its first-show branch.
     */
    public void setMShowing(boolean bool) {
        this.mShowing = bool;
    }

    public SeekBar getProgressBar() {
        return mProgress;
    }

    public void setRecorderBeginTime(long ms) {
        _recorderBeginTime = ms;

    }

}

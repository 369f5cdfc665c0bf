/*
 * Plays a layout element's video full screen, reports playback on the reader's event bus and hands
 * position and playing state back to the caller. onCreate reads the description from the intent
 * and the reader context from ActivityExtraReference, and closes at once if no extras were stored.
 * Without that context, start, pause and stop events are not dispatched. While alive, it installs
 * itself as the default uncaught exception handler and restores the previous handler in onDestroy.
 */
package com.ralvavan.dp.reader.layoutelements.video;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ralvavan.dp.reader.model.layoutelements.LEVideoDescription;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.EventBusService;
import com.ralvavan.dp.reader.sdk.EventBusUtils;
import com.ralvavan.utils.ActivityExtraReference;
import com.ralvavan.utils.media.VideoActivity;

public class LEVideoFullScreenActitvity extends VideoActivity implements Thread.UncaughtExceptionHandler {
    public static final String EXTRA_DESCRIPTION = "ExtraDescription";
    public static final int REQUEST_CODE_LEVIDEO = 5113;

    private Thread.UncaughtExceptionHandler _previousUncaughtExceptionHandler;
    private AVEReaderContext _aveReaderContext;
    private LEVideoDescription _layoutElementDescription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The prior default handler is kept so that onDestroy can restore it and uncaughtException
        // can pass the crash on.
        _previousUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);

        if (getIntent() != null) {
            _layoutElementDescription = (LEVideoDescription) getIntent().getSerializableExtra(EXTRA_DESCRIPTION);
        }

        // The reader context comes from ActivityExtraReference, not from the intent. The caller
        // must store it under this class before launching, with the AVEReaderContext at index 0.
        Object[] extras = ActivityExtraReference.getInstance().getExtras(LEVideoFullScreenActitvity.class);
        if (extras == null || extras.length <= 0) {
            Log.e("LEPopupFSActivity", "ActivityExtraReference.getExtras returned null, you should pass some extras before calling that activity.");
            finish();
        } else {
            _aveReaderContext = (AVEReaderContext) extras[0];
        }
    }

    @Override
    public void onMediaPaused() {
        super.onMediaPaused();
        if (_aveReaderContext != null) {
            EventBusUtils.dispatchLEEvent(_aveReaderContext, EventBusService.ReaderEvent.TYPE_READER_LE_MEDIA_PAUSED, _layoutElementDescription, getProgress());
        }
    }

    @Override
    public void onMediaStarted() {
        super.onMediaStarted();
        if (_aveReaderContext != null) {
            EventBusUtils.dispatchLEEvent(_aveReaderContext, EventBusService.ReaderEvent.TYPE_READER_LE_MEDIA_STARTED, _layoutElementDescription, getProgress());
        }
    }

    @Override
    protected void onPause() {
        if (_aveReaderContext != null) {
            // Leaving the activity is reported as a stop, with the progress read before
            // super.onPause runs.
            EventBusUtils.dispatchLEEvent(_aveReaderContext, EventBusService.ReaderEvent.TYPE_READER_LE_MEDIA_STOPPED, _layoutElementDescription, getProgress());
        }
        super.onPause();
    }

    @Override
    protected void backWithResult(boolean isCanceled) {

        if (isCanceled) {
            setResult(RESULT_CANCELED);
        } else {
            Intent resultIntent = new Intent();
            // A normal exit returns the video view's position and playing state at the moment of
            // leaving, together with the description.
            resultIntent.putExtra("resultPosition", _videoView.getCurrentPosition());
            resultIntent.putExtra("resultIsPlaying", _videoView.isPlaying());
            resultIntent.putExtra(EXTRA_DESCRIPTION, _layoutElementDescription);
            setResult(RESULT_OK, resultIntent);
        }

        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Thread.setDefaultUncaughtExceptionHandler(_previousUncaughtExceptionHandler);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.d("UncaughtExceptionHandler", "Exciting on uncaught exception in thread " + thread.getId()
                + " : " + ex.getMessage() + ", the associated activity will be closed");
        ex.printStackTrace();
        // After logging, the activity is closed and the exception goes to the handler that was the
        // default before onCreate.
        finish();
        _previousUncaughtExceptionHandler.uncaughtException(thread, ex);
    }
}

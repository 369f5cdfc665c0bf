package com.ralvavan.framework.event;

import android.util.Log;

import com.ralvavan.framework.utils.square.BusProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * A log entry posted on the application bus and written to the Android log. Its data is computed only
 * when the entry is logged, so costly dumps cost nothing when the level is not logged.
 */
public class LogEvent {

    /**
     * Used both as the Android log tag and to ask whether a level is logged.
     */
    public static final String TAG = "LogEvent";

    /**
     * Levels are those of {@link Log}.
     */
    public static final int INFO = Log.INFO;

    private final int _level;
    private final List<String> _tags;
    private final String _message;
    private final Callable<String> _data;

    private LogEvent(LogEventBuilder builder) {
        _level = builder._level;
        // The builder's own list is kept, not copied, so tags added to the builder after build()
        // show up in the entry.
        _tags = builder._tags;
        _message = builder._message;
        _data = builder._data;
    }

    /**
     * Writes the entry to the Android log, if its level is logged, and posts it on the bus. Call it on
     * the main thread.
     */
    public void post() {
        if (Log.isLoggable(TAG, _level)) {
            // getData() runs only inside this check, so when the level isn't logged the data is
            // never computed here.
            Log.println(_level, TAG, _tags + " " + _message + (_data != null ? ": " + getData() : ""));
        }
        // Posted whatever the level. A subscriber calling getData() computes the data again.
        BusProvider.getInstance().post(this);
    }

    /**
     * @return the data computed now, or null when there is none or computing it failed
     */
    public String getData() {
        try {
            return _data != null ? _data.call() : null;
        } catch (Exception e) {
            // A failing computation is logged and swallowed, so the data never makes post() throw.
            Log.w(TAG, "Couldn't compute the data of " + _message, e);
            return null;
        }
    }

    public static class LogEventBuilder {
        private final int _level;
        private final List<String> _tags = new ArrayList<>();
        private String _message;
        private Callable<String> _data;

        public LogEventBuilder(int level) {
            _level = level;
        }

        public LogEventBuilder addTags(String... tags) {
            _tags.addAll(Arrays.asList(tags));
            return this;
        }

        public LogEventBuilder message(String message) {
            _message = message;
            return this;
        }

        public LogEventBuilder processData(Callable<String> data) {
            _data = data;
            return this;
        }

        public LogEvent build() {
            return new LogEvent(this);
        }
    }
}

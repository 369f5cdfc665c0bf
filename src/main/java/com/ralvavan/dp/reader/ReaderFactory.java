package com.ralvavan.dp.reader;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ralvavan.dp.reader.engine.IReaderFactory;
import com.ralvavan.dp.reader.model.Reader;
import com.ralvavan.dp.reader.parser.AVEDocumentController;
import com.ralvavan.utils.SafeHandler;

import java.io.Serializable;
import java.util.List;

/**
 * Opens a document folder (an unzipped issue package) in the reader: its documentInfo lists the
 * readers of the document, and the start reader (else the first) decides the activity, the
 * {@link ReaderActivity} for every reader type the engine reads. The Intent carries the document
 * path and the extras put here.
 */
public class ReaderFactory implements IReaderFactory {

    private final Context _context;
    private final String _documentPath;
    private final Bundle _extras = new Bundle();
    /**
     * The listener's callbacks are posted through this handler, so they never run on the thread
     * that parses the document.
     */
    private final Handler _handler = SafeHandler.getInstance().createHandler();

    /**
     * @param context      the context the reader is started from
     * @param documentPath the folder of the document
     */
    public ReaderFactory(Context context, String documentPath) {
        _context = context;
        _documentPath = documentPath;
    }

    @Override
    public void putExtra(String key, Object value) {
        // A null value is skipped: the key keeps any value put before and is not removed.
        if (value == null) {
            return;
        }
        // The order of checks matters: String, String[], Boolean and Class are all Serializable,
        // and a Parcelable may be too, so each is tested before Serializable.
        if (value instanceof String) {
            _extras.putString(key, (String) value);
        } else if (value instanceof String[]) {
            _extras.putStringArray(key, (String[]) value);
        } else if (value instanceof Boolean) {
            _extras.putBoolean(key, (Boolean) value);
        } else if (value instanceof Class) {
            // Classes go by name; the reader loads them.
            _extras.putString(key, ((Class<?>) value).getName());
        } else if (value instanceof Parcelable) {
            _extras.putParcelable(key, (Parcelable) value);
        } else if (value instanceof Serializable) {
            _extras.putSerializable(key, (Serializable) value);
        } else {
            // Thrown on the caller's thread, before start is called.
            throw new IllegalArgumentException("Unsupported reader extra " + key + ": " + value.getClass().getName());
        }
    }

    @Override
    public void putExtraIntegrityInfo(String hash, String issueId) {
        // Without a hash neither key is set; with a hash, the issue id is put even when it is
        // empty or null.
        if (!TextUtils.isEmpty(hash)) {
            _extras.putString(ReaderActivity.EXTRA_INTEGRITY_HASH, hash);
            _extras.putString(ReaderActivity.EXTRA_INTEGRITY_ISSUE_ID, issueId);
        }
    }

    @Override
    public void enableGlasspane() {
        _extras.putBoolean(ReaderActivity.EXTRA_GLASSPANE, true);
    }

    @Override
    public void start(final EventsListener<Intent> listener) {
        // Reading documentInfo touches the files, so it runs on a new thread for each call; one of
        // the two callbacks is posted, unless an Error is thrown.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Intent intent = createIntent();
                    _handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDocTypeDetermined(intent);
                        }
                    });
                } catch (final Exception e) {
                    _handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDocTypeDeterminationException(e);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Reads the readers of the document: the document must have one.
     */
    private Intent createIntent() throws Exception {
        List<Reader> readers = AVEDocumentController.parseDocumentInfo(_documentPath, null);
        Reader startReader = null;
        for (Reader reader : readers) {
            if (reader.isStartReader()) {
                startReader = reader;
                break;
            }
        }
        if (startReader == null && !readers.isEmpty()) {
            startReader = readers.get(0);
        }
        // No reader, or a start reader without a type, ends in onDocTypeDeterminationException
        // with the document path as the message.
        if (startReader == null || TextUtils.isEmpty(startReader.getType())) {
            throw new Exception(_documentPath);
        }

        // The reader type is only checked; every type opens ReaderActivity.
        Intent intent = new Intent(_context, ReaderActivity.class);
        intent.putExtra(ReaderActivity.EXTRA_DOCUMENT_PATH, _documentPath);
        // Put after the path, so an extra put under EXTRA_DOCUMENT_PATH replaces it.
        intent.putExtras(_extras);
        return intent;
    }
}

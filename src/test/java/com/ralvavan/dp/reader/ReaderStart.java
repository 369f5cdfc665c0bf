package com.ralvavan.dp.reader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ralvavan.dp.reader.engine.IReaderFactory;

import org.robolectric.Robolectric;

import java.io.File;
import java.time.Duration;
import java.util.Map;

/**
 * The reader's Intent for a document folder, as KioskUtils.startReader gets it: the factory reads the
 * readers of the document and gives the Intent, which the app sends to the private reader activity.
 */
public final class ReaderStart {

    private ReaderStart() {
    }

    /** The Intent of the private reader activity for the document, with the glasspane and the extras given. */
    public static Intent intent(File document, String zaveId, Map<String, Object> extras) throws Exception {
        // The factory needs a started activity as its context. A plain Activity built by
        // Robolectric serves, because the intent is pointed at ReaderPrivateActivity afterwards.
        final Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        IReaderFactory factory = new ReaderFactory(launcher, document.getAbsolutePath());
        factory.putExtra("ExtraUniqueZaveID", zaveId);
        if (extras != null) {
            for (Map.Entry<String, Object> extra : extras.entrySet()) {
                factory.putExtra(extra.getKey(), extra.getValue());
            }
        }
        factory.enableGlasspane();
        // A one-element array lets the anonymous listener hand the intent out, since captured
        // locals must be effectively final.
        final Intent[] started = new Intent[1];
        factory.start(new IReaderFactory.EventsListener<Intent>() {
            @Override
            public void onDocTypeDetermined(Intent intent) {
                // setClass replaces whatever component the factory chose, so the intent always
                // opens the private reader.
                intent.setClass(launcher, ReaderPrivateActivity.class);
                started[0] = intent;
            }

            @Override
            public void onDocTypeDeterminationException(Exception e) {
                // A failure to read the document type becomes a test failure instead of an intent
                // that never comes.
                throw new AssertionError(e);
            }
        });
        // The factory may answer off the main thread. The loop runs the main looper in 20 ms steps
        // with 5 ms real sleeps between them, for at most 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (started[0] == null) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        return started[0];
    }
}

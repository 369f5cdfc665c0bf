package com.ralvavan.dp.reader.elements.c;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.ReaderFactory;
import com.ralvavan.dp.reader.ReaderPrivateActivity;
import com.ralvavan.dp.reader.ReaderStart;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;

import org.apache.commons.io.FileUtils;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The elements sample package (stubs/server-data/packages/elements-c) opened in the reader as the
 * app opens an issue: ReaderFactory over a copy of the folder, its Intent sent to the private reader
 * activity. Waits run the main looper and draw the screen, as a device does.
 */
class ElementsSample {

    static final File PACKAGE = new File("stubs/server-data/packages/elements-c");

    private View _screen;

    /** A copy of the package folder (or of one of its sub-folders) in the given folder. */
    static File copy(File into, String subFolder) throws Exception {
        File source = subFolder == null ? PACKAGE : new File(PACKAGE, subFolder);
        File target = new File(into, "issue");
        FileUtils.copyDirectory(source, target);
        return target;
    }

    /** Opens the document folder in the reader, the extras given to its factory, at its first page. */
    ActivityController<ReaderPrivateActivity> open(File document, Map<String, Object> extras) throws Exception {
        ActivityController<ReaderPrivateActivity> controller = Robolectric.buildActivity(ReaderPrivateActivity.class, ReaderStart.intent(document, "elements-c", extras)).setup();
        final ReaderActivity reader = controller.get();
        _screen = reader.getWindow().getDecorView();
        waitFor(() -> reader.getReaderView() != null && reader.getReaderView().getCurrentLayoutContainer() != null);
        return controller;
    }

    /** The element of that id on the page shown, null for none. */
    static LayoutElement<?> element(ReaderActivity reader, String id) {
        LayoutContainer container = reader.getReaderView().getCurrentLayoutContainer();
        if (container != null) {
            for (LayoutElement<?> element : container.getLayoutElements()) {
                if (id.equals(element.getLayoutElementDescription().getID())) {
                    return element;
                }
            }
        }
        return null;
    }

    /** A finger's tap on the middle of the view, through the window. */
    void tap(View view) throws Exception {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        _screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(50);
        _screen.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // The tap is confirmed once no second tap can follow.
        idle(400);
    }

    /** Runs the main thread for that long, drawing the screen. */
    void idle(long millis) throws Exception {
        long end = SystemClock.uptimeMillis() + millis;
        while (SystemClock.uptimeMillis() < end) {
            step();
        }
    }

    /** Runs the main thread until the condition holds. */
    void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            step();
            Thread.sleep(5);
        }
    }

    private void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // Drawing runs the pager's scroll (computeScroll).
        if (_screen != null && _screen.getWidth() > 0) {
            _screen.draw(new Canvas(Bitmap.createBitmap(_screen.getWidth(), _screen.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }
}

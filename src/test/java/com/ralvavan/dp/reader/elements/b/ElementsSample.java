package com.ralvavan.dp.reader.elements.b;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.ReaderPrivateActivity;
import com.ralvavan.dp.reader.ReaderStart;
import com.ralvavan.dp.reader.engine.ReaderViewUtils;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The sample document stubs/server-data/packages/elements-b (one interactive element family a page,
 * one article a page) opened in the reader as the app opens it, with a user's touches on the screen.
 */
final class ElementsSample {

    /** The articles of the sample, in document order. */
    static final int DRAW = 0;
    static final int DROP = 1;
    static final int MAZE = 2;
    static final int COMPARE = 3;
    static final int SEEK = 4;
    static final int SPOT = 5;
    static final int ALBUM = 6;
    static final int STORY = 7;

    private ActivityController<ReaderPrivateActivity> _controller;
    private ReaderActivity _reader;
    private View _screen;

    /** Copies the package to the folder and opens it in the reader at its first page. */
    ElementsSample(File folder) throws Exception {
        File document = new File(folder, "elements-b");
        document.mkdirs();
        File[] files = new File("stubs/server-data/packages/elements-b").listFiles();
        for (File file : files) {
            Files.copy(file.toPath(), new File(document, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        _controller = Robolectric.buildActivity(ReaderPrivateActivity.class, ReaderStart.intent(document, "elements-b", null)).setup();
        _reader = _controller.get();
        _screen = _reader.getWindow().getDecorView();
        waitFor(() -> _reader.getReaderView() != null && _reader.getReaderView().getCurrentLayoutContainer() != null);
    }

    ReaderActivity reader() {
        return _reader;
    }

    /** Goes to the article's page and waits for its elements. */
    void goToArticle(final int article) throws Exception {
        _reader.getReaderView().goToPageInArticle(article, 0);
        waitFor(() -> _reader.getReaderView().getCurrentArticleIndex() == article
                && container() != null && !container().getLayoutElements().isEmpty());
        // The turn of the pages ends (touches wait for it).
        idle(1000);
    }

    LayoutContainer container() {
        return _reader.getReaderView().getCurrentLayoutContainer();
    }

    /** The element of the current page with the id the document gives it. */
    @SuppressWarnings("unchecked")
    <T extends LayoutElement<?>> T element(String id) {
        return (T) ReaderViewUtils.findLayoutElementByID(id, container().getLayoutElements());
    }

    /** The point of the view at the given fractions of its width and height, on the screen. */
    static float[] at(View view, float fx, float fy) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new float[] { location[0] + fx * view.getWidth(), location[1] + fy * view.getHeight() };
    }

    /** A finger put down, moved through the points and lifted, as the touch screen reports it. */
    void drag(float[]... points) throws Exception {
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, points[0]);
        for (int i = 1; i < points.length; i++) {
            // Small steps, each a few frames apart.
            float[] from = points[i - 1];
            float[] to = points[i];
            for (int s = 1; s <= 8; s++) {
                idle(16);
                touch(down, MotionEvent.ACTION_MOVE, new float[] { from[0] + (to[0] - from[0]) * s / 8, from[1] + (to[1] - from[1]) * s / 8 });
            }
        }
        idle(16);
        touch(down, MotionEvent.ACTION_UP, points[points.length - 1]);
        idle(400);
    }

    /** A tap, then the time the gesture detector takes to confirm it as single. */
    void tap(float[] point) throws Exception {
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, point);
        idle(50);
        touch(down, MotionEvent.ACTION_UP, point);
        idle(400);
    }

    private void touch(long down, int action, float[] point) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, point[0], point[1], 0);
        _screen.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Runs the main thread for the time, drawing the screen each frame. */
    void idle(long millis) throws Exception {
        for (long t = 0; t < millis; t += 16) {
            step();
        }
    }

    /** Runs the main thread until the condition holds, drawing the screen as a device does. */
    void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            step();
            Thread.sleep(5);
        }
    }

    private void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        if (_screen != null && _screen.getWidth() > 0) {
            _screen.draw(new Canvas(Bitmap.createBitmap(_screen.getWidth(), _screen.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    void close() {
        _controller.pause().stop().destroy();
    }
}

package com.ralvavan.dp.reader.elements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.ReaderPrivateActivity;
import com.ralvavan.dp.reader.ReaderStart;
import com.ralvavan.dp.reader.engine.ReaderViewUtils;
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
 * An elements sample package (stubs/server-data/packages/elements-NAME) opened in the reader as the app
 * opens a downloaded issue, with a finger's taps and drags on the screen. Waits run the main looper and
 * draw the screen, as a device does.
 */
public final class ElementsPages {

    private final ActivityController<ReaderPrivateActivity> _controller;
    private final ReaderActivity _reader;
    private final View _screen;
    public final File folder;

    /** Copies the package into the given folder and opens it at its first page, the extras given to the reader. */
    public ElementsPages(File into, String name, Map<String, Object> extras) throws Exception {
        // The copy is named after the package, and that name also goes to the reader as the zave
        // id.
        folder = new File(into, name);
        FileUtils.copyDirectory(new File("stubs/server-data/packages/" + name), folder);
        _controller = Robolectric.buildActivity(ReaderPrivateActivity.class, ReaderStart.intent(folder, name, extras)).setup();
        _reader = _controller.get();
        // Touches are sent to the decor view so that they pass through the whole view tree, as a
        // finger's would.
        _screen = _reader.getWindow().getDecorView();
        // The constructor returns only once the reader shows a page.
        waitFor(() -> _reader.getReaderView() != null && _reader.getReaderView().getCurrentLayoutContainer() != null);
    }

    public ReaderActivity reader() {
        return _reader;
    }

    /** Shows the article's first page (as the table of contents does) and waits for its elements. */
    public void showArticle(final int article) throws Exception {
        _reader.getReaderView().goToPageInArticle(article, 0);
        waitFor(() -> _reader.getReaderView().getCurrentArticleIndex() == article && container() != null
                && !container().getLayoutElements().isEmpty());
    }

    /** Shows the article's first page and lets the turn of the page end (touches wait for it). */
    public void goToArticle(int article) throws Exception {
        showArticle(article);
        idle(1000);
    }

    private LayoutContainer container() {
        return _reader.getReaderView().getCurrentLayoutContainer();
    }

    /** The element of the page shown with this id, null for none. */
    @SuppressWarnings("unchecked")
    public <T extends LayoutElement<?>> T element(String id) {
        LayoutContainer container = container();
        // The cast is unchecked here. A wrong element type fails with ClassCastException where the
        // caller uses it.
        return container == null ? null : (T) ReaderViewUtils.findLayoutElementByID(id, container.getLayoutElements());
    }

    /** The element of the page shown with this id, once it is there and laid out. */
    public <T extends LayoutElement<?>> T laidOut(final String id) throws Exception {
        // A width of 0 means the element is not yet laid out, and every point from at() would be
        // its corner.
        waitFor(() -> element(id) != null && element(id).getWidth() > 0);
        return element(id);
    }

    /** The point of the view at the given fractions of its width and height, on the screen. */
    public static float[] at(View view, float fx, float fy) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // For a 200-wide view at screen x 100, fx 0.75 gives 250. Fractions outside 0 to 1 give
        // points outside the view.
        return new float[] { location[0] + fx * view.getWidth(), location[1] + fy * view.getHeight() };
    }

    /** A finger's tap at the centre of the view, then the time the gesture detector takes to confirm it. */
    public void tap(View view) throws Exception {
        tap(at(view, 0.5f, 0.5f));
    }

    /** A finger's tap at the point, then the time the gesture detector takes to confirm it. */
    public void tap(float[] point) throws Exception {
        touch(point);
        // 400 ms outlasts the platform's 300 ms double-tap timeout, so a single tap is confirmed.
        idle(400);
    }

    /** Two taps in quick succession at the centre of the view. */
    public void doubleTap(View view) throws Exception {
        touch(at(view, 0.5f, 0.5f));
        // 60 ms between the two taps stays inside the double-tap window.
        idle(60);
        tap(view);
    }

    private void touch(float[] point) throws Exception {
        // Down and up share the down time, so they read as one gesture. The 50 ms hold is far from
        // a long press.
        long down = SystemClock.uptimeMillis();
        send(down, MotionEvent.ACTION_DOWN, point);
        idle(50);
        send(down, MotionEvent.ACTION_UP, point);
    }

    /** A finger put down, moved through the points in small steps a frame apart, and lifted. */
    public void drag(float[]... points) throws Exception {
        long down = SystemClock.uptimeMillis();
        send(down, MotionEvent.ACTION_DOWN, points[0]);
        for (int i = 1; i < points.length; i++) {
            float[] from = points[i - 1];
            float[] to = points[i];
            // Each segment is cut into 8 moves, 16 ms apart. From x 0 to 80, the finger moves 10
            // per step.
            for (int s = 1; s <= 8; s++) {
                idle(16);
                send(down, MotionEvent.ACTION_MOVE, new float[] { from[0] + (to[0] - from[0]) * s / 8, from[1] + (to[1] - from[1]) * s / 8 });
            }
        }
        idle(16);
        send(down, MotionEvent.ACTION_UP, points[points.length - 1]);
        // Leaves time for the release to be handled, such as a drop, before the caller checks.
        idle(400);
    }

    private void send(long down, int action, float[] point) {
        // The event is recycled right after dispatch, so no view may keep it.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, point[0], point[1], 0);
        _screen.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Runs the main thread for that long, drawing the screen each frame. */
    public void idle(long millis) throws Exception {
        // Steps are 20 ms, so idle(50) runs three steps, or 60 ms of looper time.
        for (long t = 0; t < millis; t += 20) {
            step();
        }
    }

    /** Runs the main thread until the condition holds. */
    public void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            step();
            Thread.sleep(5);
        }
    }

    private void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // Each step draws into a throwaway bitmap of the screen's size so that drawing code runs
        // as on a device. Nothing is drawn until the screen has a width.
        if (_screen != null && _screen.getWidth() > 0) {
            _screen.draw(new Canvas(Bitmap.createBitmap(_screen.getWidth(), _screen.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    /** The first view of the type in the view's tree, null for none. */
    public static <T extends View> T find(View view, Class<T> type) {
        // Searches depth first with children in order. The view itself counts.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The activity the reader started, shown as the system does: the reader paused and stopped under it. */
    public <T extends Activity> ActivityController<T> over(Class<T> type) {
        // getNextStartedActivity takes the intent from the queue. If nothing was started it
        // returns null, and getComponent fails.
        Intent started = shadowOf(_reader).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        // Follows the system's order: the reader pauses, the new activity comes up, then the
        // reader stops.
        _controller.pause();
        ActivityController<T> shown = Robolectric.buildActivity(type, started).setup();
        _controller.stop();
        return shown;
    }

    /** Back on the activity over the reader: it finishes and goes, the reader is in front again. */
    public void back(ActivityController<? extends Activity> shown) {
        shown.get().onBackPressed();
        shown.pause();
        // The reader restarts and resumes before the activity on top stops and is destroyed, as
        // the system orders it.
        _controller.restart().resume();
        shown.stop().destroy();
    }

    public void close() {
        _controller.pause().stop().destroy();
    }
}

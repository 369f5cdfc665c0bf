package com.ralvavan.dp.reader.elements.a;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.ReaderFactory;
import com.ralvavan.dp.reader.ReaderPrivateActivity;
import com.ralvavan.dp.reader.ReaderStart;
import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ReaderViewUtils;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

/**
 * The elements sample (stubs/server-data/packages/elements-a) opened in the reader as the app opens a
 * downloaded issue: ReaderFactory on the folder, then the private reader activity.
 */
class ElementsReader {

    static final String PACKAGE = "stubs/server-data/packages/elements-a";

    final File folder;
    final ActivityController<ReaderPrivateActivity> controller;
    final ReaderActivity reader;

    /** Copies the package into the given folder and opens it at its first page. */
    ElementsReader(File target) throws Exception {
        folder = copy(Paths.get(PACKAGE), target.toPath());
        // As KioskUtils.startReader with the template's afsmt_activate_glasspane.
        controller = Robolectric.buildActivity(ReaderPrivateActivity.class, ReaderStart.intent(folder, "elements-a", null)).setup();
        reader = controller.get();
        waitFor(() -> reader.getReaderView() != null && reader.getReaderView().getCurrentLayoutContainer() != null);
    }

    /** Goes to the article's first page (as the table of contents does) and waits for its elements. */
    void goToArticle(final int article) throws Exception {
        reader.getReaderView().goToPageInArticle(article, 0);
        waitFor(() -> reader.getReaderView().getCurrentArticleIndex() == article && container() != null
                && !container().getLayoutElements().isEmpty());
    }

    LayoutContainer container() {
        return reader.getReaderView().getCurrentLayoutContainer();
    }

    /** The element of the page shown with this id, once it is there. */
    @SuppressWarnings("unchecked")
    <T extends LayoutElement<?>> T element(final String id) throws Exception {
        waitFor(() -> ReaderViewUtils.findLayoutElementByID(id, container().getLayoutElements()) != null);
        return (T) ReaderViewUtils.findLayoutElementByID(id, container().getLayoutElements());
    }

    /** A finger's tap at the centre of the view, through the reader's window; waits out the double tap time. */
    void tap(View view) {
        touch(view);
        idle(400);
    }

    /** Down and up on the reader's gesture layer (its EventWellLayout), at the centre of the view. */
    private void touch(View view) {
        EventWellLayout well = EventWellLayout.getInstance(reader);
        int[] at = new int[2];
        int[] origin = new int[2];
        view.getLocationInWindow(at);
        well.getLocationInWindow(origin);
        float x = at[0] - origin[0] + view.getWidth() / 2f;
        float y = at[1] - origin[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        well.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(40);
        well.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Runs the main thread until the condition holds, drawing the screen as a device does. */
    void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(20);
            Thread.sleep(5);
        }
    }

    /** Lets the given time pass on the main thread, drawing the screen. */
    void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        if (reader != null) {
            View screen = reader.getWindow().getDecorView();
            if (screen.getWidth() > 0 && screen.getHeight() > 0) {
                screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
            }
        }
    }

    /** The first view of the type in the view's tree, null for none. */
    static <T extends View> T find(View view, Class<T> type) {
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

    void close() {
        controller.pause().stop().destroy();
    }

    private static File copy(final Path from, final Path to) throws Exception {
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path copy = to.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(copy);
                } else {
                    Files.copy(file, copy, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        return to.toFile();
    }
}

package com.ralvavan.dp.reader.open;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Toolbar;

import com.ralvavan.afdptemplatemodule.ModuleKioskApplication;
import com.ralvavan.afdptemplatenextgen.AppUnderTest;
import com.ralvavan.dp.reader.elements.ElementsPages;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskMainActivity;
import com.ralvavan.backend.KioskServer;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskwidgets.issues.IssueController;
import com.ralvavan.dp.kioskwidgets.manager.issue.IssueManagerImpl;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.ReaderPrivateActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.framework.utils.io.FileUtils;
import com.ralvavan.tasks.TasksManagerService;
import com.ralvavan.utils.zave.ZaveDownloadManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * What every reader job starts from, as a user starts it: the app launched, the free issue
 * (harbor-001, the sample package, unless a test names another) downloaded from the server stand-in
 * with the app's own issue manager, then its read button, which opens it through
 * KioskUtils.startReader in the private reader activity, up to its first page.
 */
public abstract class OpenedIssueTest {

    /**
     * One app for each test; closeApp closes it.
     */
    protected final AppUnderTest _app = new AppUnderTest();
    protected Context _context;
    protected NextGenKioskMainActivity _main;
    protected IssueManagerImpl _manager;
    protected IssueKiosk _issue;
    protected String _sourceId;
    protected String _zaveId;
    protected ReaderActivity _reader;
    private ServiceController<TasksManagerService> _tasksService;
    private View _screen;
    private final List<String> _downloaded = new ArrayList<>();

    protected static KioskServer sServer;

    /**
     * One server for all the tests of a class.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        sServer = AppUnderTest.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AppUnderTest.stopServer();
    }

    @Before
    public void openIssue() throws Exception {
        // Storage is marked mounted before the app launches, so the download has somewhere to go.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        _context = RuntimeEnvironment.getApplication();
        _main = _app.launch(NextGenKioskMainActivity.class);
        // Runs after the launch and before the issue manager is taken and the issue read.
        beforeReading();
        _manager = (IssueManagerImpl) ModuleKioskApplication.getInstance().getKioskKitManagerFactory().getIssueManager();
        read(issueId());
    }

    /** Gets the issue, downloaded unless it already is, and taps its read button, up to its page shown. */
    protected void read(String issueId) {
        // Cleared so the wait below sees this call's issue and not one from an earlier read.
        _issue = null;
        _manager.retrieveIssueKiosk(issueId, Callback.FLAG_WEBSERVICE, (issue, flags, error) -> _issue = issue);
        waitFor(() -> _issue != null);
        _sourceId = IssueController.getBestSource(_context, _issue, SourceInfo.SourceType.CONTENT).getId();
        _zaveId = IssueController.getZaveId(_issue, _sourceId);
        // Only issues downloaded here are listed for deletion; an issue found already downloaded
        // is kept.
        if (!_issue.getSourceKiosk(_sourceId).isDownloaded()) {
            _downloaded.add(_zaveId);
            _manager.download(_context, _issue, _sourceId, null);
            // The download task must exist before the tasks service is created, so the service has
            // it to run.
            waitFor(() -> ZaveDownloadManager.getInstance(_context).getTaskFromZaveId(_zaveId) != null);
            // The service is created only if none runs, and its controller is kept so closeApp can
            // destroy it.
            if (TasksManagerService.getInstance() == null) {
                _tasksService = Robolectric.buildService(TasksManagerService.class).create();
            }
            waitFor(() -> _issue.getSourceKiosk(_sourceId).isDownloaded());
        }

        // The issue's read button.
        _manager.read(_main, _issue, _sourceId, null);
        // Takes up the reader activity that the read button started.
        _reader = _app.follow(ReaderPrivateActivity.class);
        // Touches go to the decor view, so they pass through the whole window, glasspane included.
        _screen = _reader.getWindow().getDecorView();
        waitForElements();
    }

    /** The issue the test reads. */
    protected String issueId() {
        return "harbor-001";
    }

    /** What the user does in the app before getting the issue: nothing unless a test says so. */
    protected void beforeReading() {
    }

    /** Waits for the elements of the page shown, as the user sees them. */
    protected void waitForElements() {
        waitFor(() -> readerView() != null && readerView().getCurrentLayoutContainer() != null
                && readerView().getCurrentLayoutContainer().getLayoutElements().size() > 0);
        // The page as the user sees it: its loading veil (the layout container's glass pan, over the
        // page until its resources are loaded, and which keeps it from zooming) faded out.
        waitFor(() -> !veiled(readerView().getCurrentLayoutContainer()));
    }

    private static boolean veiled(ViewGroup page) {
        for (int i = 0; i < page.getChildCount(); i++) {
            View child = page.getChildAt(i);
            // Matched by its simple name: a renamed class would never count as veiled, and the
            // wait would pass at once.
            if (child.getClass().getSimpleName().equals("GlassPanView") && child.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    @After
    public void closeApp() {
        // Only this test's downloads are deleted, after the app and the service are gone.
        _app.close();
        if (_tasksService != null) {
            _tasksService.destroy();
        }
        for (String zaveId : _downloaded) {
            FileUtils.deleteDirectory(ZaveDownloadManager.getInstance(_context).getFinalDestPath(zaveId));
        }
    }

    /** The element of the current page with this id. */
    protected LayoutElement<?> element(String id) {
        for (LayoutElement<?> element : readerView().getCurrentLayoutContainer().getLayoutElements()) {
            if (id.equals(element.getLayoutElementDescription().getID())) {
                return element;
            }
        }
        throw new AssertionError("No element " + id);
    }

    /** A finger's tap on the middle of the view, on the screen. */
    protected void tap(View view) throws Exception {
        touch(view, 1);
    }

    /** Taps in a row, as quick as a double tap, on the middle of the view. */
    protected void touch(View view, int taps) throws Exception {
        // Window coordinates, as the events are sent to the window's decor view.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        // The events go in a row, 50 ms apart by their own times, with no idling between them: idling
        // the main looper between a DOWN and its UP was seen to move the clock on by a second or more
        // in a full run, which turned the tap into a long press.
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < taps; i++) {
            // Each tap starts 100 ms after the last and lifts 50 ms after its DOWN: two taps are
            // DOWN at 0, UP at 50, DOWN at 100, UP at 150.
            long down = time + 100 * i;
            _screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
            _screen.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        }
        // Past the double tap's delay: a single tap is confirmed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout()));
    }

    /** A finger's swipe from right to left across the middle of the view, then the time its animations take. */
    protected void swipe(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // Eleven events 16 ms apart: DOWN, nine MOVEs, UP, with x going from 90% of the width
        // (0.9) down to 10% (0.9 - 0.08 * 10).
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            _screen.dispatchTouchEvent(MotionEvent.obtain(down, down + 16 * i, action, at[0] + view.getWidth() * (0.9f - 0.08f * i), y, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** A tap on the glasspane's menu bar item of this type. */
    protected void menu(int type) throws Exception {
        Toolbar toolbar = _reader.getGlasspane().getToolbarController().getToolbar();
        for (int i = 0; i < toolbar.getMenu().size(); i++) {
            MenuItem item = toolbar.getMenu().getItem(i);
            // A toolbar item's id is its position in the document's menu bar items; the first item
            // of the type is used.
            if (_reader.getAveDocument().getMenuBar().getItems().get(item.getItemId()).getType() == type) {
                toolbar.getMenu().performIdentifierAction(item.getItemId(), 0);
                return;
            }
        }
        throw new AssertionError("No menu item of type " + type);
    }

    /** The first view of this class in the reader's screen, null for none. */
    protected <T extends View> T find(Class<T> type) {
        return find(_screen, type);
    }

    protected static <T extends View> T find(View view, Class<T> type) {
        return ElementsPages.find(view, type);
    }

    /** Waits for the current page to be the one of this id. */
    protected void waitForPage(final String pageId) throws Exception {
        // The current page is null while none is shown.
        waitFor(() -> readerView().getCurrentPage() != null && pageId.equals(readerView().getCurrentPage().getId()));
    }

    protected ReaderView readerView() {
        return _reader.getReaderView();
    }

    /** Runs the app until the condition holds, drawing its screen on top. */
    protected void waitFor(Callable<Boolean> condition) {
        // Exceptions from the condition become assertion errors, so a check that throws fails the
        // test.
        _app.waitFor(() -> {
            try {
                return condition.call();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}

package com.ralvavan.dp.reader.open;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Toolbar;

import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.afdptemplatemodule.clipping.KioskClippingActivity;
import com.ralvavan.afdptemplatemodule.utils.KioskParams;
import com.ralvavan.afdptemplatemodule.utils.share.ModuleReaderShareImpl;
import com.ralvavan.backend.KioskServer;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.OnKioskKitInitializedListener;
import com.ralvavan.dp.kioskkit.service.KioskKitServiceFactoryImpl;
import com.ralvavan.dp.kioskwidgets.issues.IssueController;
import com.ralvavan.dp.kioskwidgets.manager.issue.IssueManagerImpl;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.ReaderFactory;
import com.ralvavan.dp.reader.ReaderPrivateActivity;
import com.ralvavan.dp.reader.engine.IReaderFactory;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.IssueData;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.framework.utils.fresco.FrescoSettings;
import com.ralvavan.framework.utils.io.FileUtils;
import com.ralvavan.tasks.TasksManagerService;
import com.ralvavan.utils.zave.ZaveDownloadManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * What every reader job starts from, as a user starts it: the free issue (harbor-001, the sample
 * package) downloaded from the server stand-in through the issue manager, then its read button:
 * the manager calls the reader with the downloaded folder, which is opened as KioskUtils.startReader
 * opens it (ReaderFactory with its extras, the private reader activity), up to its first page.
 */
public abstract class OpenedIssueTest {

    private static KioskServer _server;

    protected Context _context;
    protected IssueManagerImpl _manager;
    protected IssueKiosk _issue;
    protected String _sourceId;
    protected String _zaveId;
    protected Activity _kiosk;
    protected ActivityController<ReaderPrivateActivity> _controller;
    protected ReaderActivity _reader;
    private ServiceController<TasksManagerService> _tasksService;
    private View _screen;

    @BeforeClass
    public static void startServer() throws Exception {
        _server = KioskServer.start(8642);
    }

    @AfterClass
    public static void stopServer() {
        _server.stop();
    }

    @Before
    public void openIssue() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        _context = RuntimeEnvironment.getApplication();
        // As the application does at its start (issue 9's application class).
        FrescoSettings.initFresco(_context);
        ConnectionHelper.getInstance(_context).getSessionManager().invalidateSession();
        _kiosk = Robolectric.buildActivity(Activity.class).setup().get();

        final boolean[] initialized = new boolean[1];
        KioskKitController.getInstance(_context).isInitialized(new OnKioskKitInitializedListener() {
            @Override
            public void onKioskKitInitialized(boolean newKioskKit) {
                initialized[0] = true;
            }
        });
        waitFor(() -> initialized[0]);
        _manager = new IssueManagerImpl(_context);
        _manager.setIssueService(new KioskKitServiceFactoryImpl(_context).getIssueService());
        final Intent[] started = new Intent[1];
        _manager.initialize(_context, new IssueManagerImpl.OnReaderCalledListener() {
            @Override
            public void onReaderCalled(Activity activity, IssueKiosk issue, String sourceId, String zaveId, String zavePath, Map<String, Object> extras) {
                startReader(activity, issue, zaveId, zavePath, extras, started);
            }
        }, null);

        _issue = retrieveFreeIssue();
        SourceKiosk source = IssueController.getBestSource(_context, _issue, SourceInfo.SourceType.CONTENT);
        _sourceId = source.getId();
        _zaveId = IssueController.getZaveId(_issue, _sourceId);
        _manager.download(_context, _issue, _sourceId, null);
        waitFor(() -> ZaveDownloadManager.getInstance(_context).getTaskFromZaveId(_zaveId) != null);
        if (TasksManagerService.getInstance() == null) {
            _tasksService = Robolectric.buildService(TasksManagerService.class).create();
        }
        waitFor(() -> _issue.getSourceKiosk(_sourceId).isDownloaded());

        // The issue's read button.
        _manager.read(_kiosk, _issue, _sourceId, null);
        waitFor(() -> started[0] != null);
        _controller = Robolectric.buildActivity(ReaderPrivateActivity.class, started[0]).setup();
        _reader = _controller.get();
        _screen = _reader.getWindow().getDecorView();
        waitFor(() -> readerView() != null && readerView().getCurrentLayoutContainer() != null
                && readerView().getCurrentLayoutContainer().getLayoutElements().size() > 0);
        // The page as the user sees it: its loading veil (the layout container's glass pan, over the
        // page until its resources are loaded, and which keeps it from zooming) faded out.
        waitFor(() -> !veiled(readerView().getCurrentLayoutContainer()));
    }

    private static boolean veiled(ViewGroup page) {
        for (int i = 0; i < page.getChildCount(); i++) {
            View child = page.getChildAt(i);
            if (child.getClass().getSimpleName().equals("GlassPanView") && child.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    /**
     * KioskUtils.startReader's path (afdptemplatemodule, not compiled yet): the factory on the
     * downloaded folder with the extras the application sets, its Intent sent to the private
     * reader activity.
     */
    private void startReader(final Activity activity, IssueKiosk issue, String zaveId, String zavePath, Map<String, Object> extras, final Intent[] started) {
        IReaderFactory factory = new ReaderFactory(activity, zavePath);
        factory.putExtra("ExtraUniqueZaveID", zaveId);
        if (KioskParams.isNavigationClippingTabEnabled(activity)) {
            factory.putExtra("ExtraOptionClippingActivity", KioskClippingActivity.class.getName());
            factory.putExtra("ExtraOptionClippingGestureEnable", true);
        }
        factory.putExtra("ExtraOptionUserScalable", KioskParams.isReaderZoomEnabled(activity));
        factory.putExtra("ExtraOptionFitInBestLayout", KioskParams.isReaderFitInBestLayoutEnable(activity));
        factory.putExtra("ExtraShareListener", ModuleReaderShareImpl.class);
        if (_location != null) {
            factory.putExtra("readerLocation", _location);
        }
        IssueKiosk issueExtra = (IssueKiosk) extras.get("READER_EXTRA_ISSUE_DATA");
        IssueData issueData = new IssueData();
        issueData.setIssueId(issueExtra.getId());
        issueData.setTitleID(issueExtra.getTitleBundleId());
        issueData.setIssueName(issueExtra.getName());
        factory.putExtra("ExtraIssueData", issueData);
        if (activity.getResources().getBoolean(R.bool.afsmt_activate_glasspane)) {
            factory.enableGlasspane();
        }
        factory.start(new IReaderFactory.EventsListener<Intent>() {
            @Override
            public void onDocTypeDetermined(Intent intent) {
                if (intent.getComponent().getShortClassName().equals("com.ralvavan.dp.reader.ReaderActivity")) {
                    intent.setClass(activity, ReaderPrivateActivity.class);
                }
                activity.startActivity(intent);
                started[0] = shadowOf(activity).getNextStartedActivity();
            }

            @Override
            public void onDocTypeDeterminationException(Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** The location the reader opens at, null for its default. */
    protected ReaderLocation _location;

    @After
    public void closeIssue() {
        if (_controller != null && !_reader.isDestroyed()) {
            _controller.pause().stop().destroy();
        }
        if (_tasksService != null) {
            _tasksService.destroy();
        }
        if (_zaveId != null) {
            FileUtils.deleteDirectory(ZaveDownloadManager.getInstance(_context).getFinalDestPath(_zaveId));
        }
        ConnectionHelper.getInstance(_context).getSessionManager().invalidateSession();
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
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        // The events go in a row, 50 ms apart by their own times, with no idling between them: idling
        // the main looper between a DOWN and its UP was seen to move the clock on by a second or more
        // in a full run, which turned the tap into a long press.
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < taps; i++) {
            long down = time + 100 * i;
            _screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
            _screen.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        }
        // Past the double tap's delay: a single tap is confirmed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout()));
    }

    /** A tap on the glasspane's menu bar item of this type. */
    protected void menu(int type) throws Exception {
        Toolbar toolbar = _reader.getGlasspane().getToolbarController().getToolbar();
        for (int i = 0; i < toolbar.getMenu().size(); i++) {
            MenuItem item = toolbar.getMenu().getItem(i);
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

    /** Waits for the current page to be the one of this id. */
    protected void waitForPage(final String pageId) throws Exception {
        waitFor(() -> readerView().getCurrentPage() != null && pageId.equals(readerView().getCurrentPage().getId()));
    }

    protected ReaderView readerView() {
        return _reader.getReaderView();
    }

    private IssueKiosk retrieveFreeIssue() throws Exception {
        final IssueKiosk[] issue = new IssueKiosk[1];
        final ConnectionError[] error = new ConnectionError[1];
        _manager.retrieveIssueKiosk("harbor-001", Callback.FLAG_WEBSERVICE, new Callback<IssueKiosk>() {
            @Override
            public void callback(IssueKiosk result, int outputFlags, ConnectionError connectionError) {
                issue[0] = result;
                error[0] = connectionError;
            }
        });
        waitFor(() -> error[0] != null);
        assertTrue(error[0].toString(), ConnectionError.isSuccess(error[0]));
        assertNotNull(issue[0]);
        return issue[0];
    }

    /** Runs the main thread until the condition holds, drawing the screen as a device does. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (_screen != null && _screen.getWidth() > 0) {
                _screen.draw(new Canvas(Bitmap.createBitmap(_screen.getWidth(), _screen.getHeight(), Bitmap.Config.ARGB_8888)));
            }
            Thread.sleep(5);
        }
    }
}

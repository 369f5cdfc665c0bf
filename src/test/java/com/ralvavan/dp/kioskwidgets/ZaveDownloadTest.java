package com.ralvavan.dp.kioskwidgets;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import com.ralvavan.backend.KioskServer;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.request.manager.IssueRequestManager.SourceForIssueResponse;
import com.ralvavan.framework.utils.io.FileUtils;
import com.ralvavan.tasks.Task;
import com.ralvavan.tasks.TasksManagerProxy;
import com.ralvavan.tasks.TasksManagerService;
import com.ralvavan.utils.zave.ZaveDownloadManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.Callable;

/**
 * The zave download path on the free issue's package from the server stand-in: ZaveDownloadManager
 * queues the download on the task manager service, the package is unzipped into the zave folder and
 * marked downloaded; a cancelled download leaves nothing and a new one then succeeds.
 */
@RunWith(RobolectricTestRunner.class)
public class ZaveDownloadTest {

    private static final String ZAVE_ID = "_harbor-001_test";

    private static KioskServer _server;

    private Context _context;
    private ZaveDownloadManager _manager;
    private ServiceController<TasksManagerService> _tasksService;
    private final ZaveEvents _events = new ZaveEvents();

    @BeforeClass
    public static void startServer() throws Exception {
        _server = KioskServer.start(8642);
    }

    @AfterClass
    public static void stopServer() {
        _server.stop();
    }

    @Before
    public void setUp() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        _context = RuntimeEnvironment.getApplication();
        dropSession(_context);
        _manager = ZaveDownloadManager.getInstance(_context);
        _manager.addListener(_events);
    }

    @After
    public void tearDown() {
        _manager.removeListener(_events);
        if (_tasksService != null) {
            _tasksService.destroy();
        }
        FileUtils.deleteDirectory(_manager.getFinalDestPath(ZAVE_ID));
        dropSession(_context);
    }

    /**
     * Each test class starts its own server, which knows no session of an earlier one: the app's
     * session is dropped so that its next request opens one.
     */
    static void dropSession(Context context) {
        ConnectionHelper.getInstance(context).getSessionManager().invalidateSession();
    }

    @Test
    public void packageIsUnzippedIntoItsFolder() throws Exception {
        download();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return _events.completed || _events.failure != null;
            }
        });

        assertTrue("failed: " + _events.failure, _events.completed);
        File folder = new File(_manager.getFinalDestPath(ZAVE_ID));
        assertTrue(new File(folder, "documentInfo.xml").isFile());
        assertTrue(new File(folder, ".downloaded").isFile());
        assertTrue(_manager.isDownloaded(ZAVE_ID));
        assertTrue(_manager.getDownloadedZaves(folder.getParent()).contains(ZAVE_ID));
    }

    @Test
    public void cancelledDownloadLeavesNothingAndCanBeStartedAgain() throws Exception {
        download();
        // As the issue controller cancels: the head of the zave's task chain, found in the service.
        TasksManagerProxy.getInstance(_context).find(_manager.getDownloadTaskIdForZaveId(ZAVE_ID), new TasksManagerProxy.SearchTaskRequestListener() {
            @Override
            public void onTaskRequestReturned(Task<?, ?, ?> task) {
                task.head().cancel(false);
            }
        });
        await(new Callable<Boolean>() {
            public Boolean call() {
                return _events.cancelled;
            }
        });
        assertFalse(_events.completed);
        assertFalse(new File(_manager.getFinalDestPath(ZAVE_ID)).exists());
        assertFalse(_manager.isDownloaded(ZAVE_ID));

        download();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return _events.completed || _events.failure != null;
            }
        });
        assertTrue("failed: " + _events.failure, _events.completed);
        assertTrue(_manager.isDownloaded(ZAVE_ID));
    }

    /**
     * Gets the package URL as the app does, queues the zave and lets the task service the proxy
     * asked for start.
     */
    private void download() throws Exception {
        final SourceForIssueResponse[] source = new SourceForIssueResponse[1];
        final ConnectionError[] error = new ConnectionError[1];
        ConnectionHelper.getInstance(_context).getIssueRequestManager().getSourceForIssue(Callback.FLAG_WEBSERVICE, null, "harbor-001", null, null,
                new Callback<SourceForIssueResponse>() {
                    @Override
                    public void callback(SourceForIssueResponse data, int flag, ConnectionError connectionError) {
                        source[0] = data;
                        error[0] = connectionError;
                    }
                });
        await(new Callable<Boolean>() {
            public Boolean call() {
                return error[0] != null;
            }
        });
        assertTrue(ConnectionError.isSuccess(error[0]));

        _manager.getZave(_context, ZAVE_ID, source[0].source, null, ZaveDownloadManager.ZaveType.SINGLEPART, null, null, null,
                new HashMap<String, Object>());
        assertNotNull(_manager.getTaskFromZaveId(ZAVE_ID));
        if (TasksManagerService.getInstance() == null) {
            _tasksService = Robolectric.buildService(TasksManagerService.class).create();
        }
    }

    /**
     * Idles the main looper, where the tasks and Volley deliver, until the condition holds.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.call());
    }

    private static class ZaveEvents implements ZaveDownloadManager.ZaveDownloadManagerListener {
        boolean completed;
        boolean cancelled;
        Exception failure;

        @Override
        public void onProgressChanged(String zaveId, HashMap<String, Object> tags, int globalProgress, int firstPartProgress) {
        }

        @Override
        public void onExceptionOccurred(String zaveId, HashMap<String, Object> tags, Exception e) {
            failure = e;
        }

        @Override
        public void onFirstPartCompleted(String zaveId, HashMap<String, Object> tags, boolean hasLinkedTask) {
        }

        @Override
        public void onCanceled(String zaveId, HashMap<String, Object> tags) {
            cancelled = true;
        }

        @Override
        public void onCompleted(String zaveId, HashMap<String, Object> tags) {
            completed = true;
        }
    }
}

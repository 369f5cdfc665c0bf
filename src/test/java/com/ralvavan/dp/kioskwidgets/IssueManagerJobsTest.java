package com.ralvavan.dp.kioskwidgets;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;

import com.ralvavan.backend.KioskServer;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitSourceListener;
import com.ralvavan.dp.kioskkit.listener.OnKioskKitInitializedListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.service.KioskKitServiceFactoryImpl;
import com.ralvavan.dp.kioskwidgets.issues.IssueController;
import com.ralvavan.dp.kioskwidgets.manager.issue.IssueManagerImpl;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.framework.utils.io.FileUtils;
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
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Download, cancel and delete of the free issue (harbor-001) through the issue manager, against the
 * server stand-in: its source URL is asked for, the package is queued on the task manager service,
 * unzipped into its zave folder and found downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class IssueManagerJobsTest {

    private static KioskServer _server;

    private Context _context;
    private IssueManagerImpl _manager;
    private ServiceController<TasksManagerService> _tasksService;
    private IssueKiosk _issue;
    private String _sourceId;
    private String _zaveId;
    private ConnectionError _sourceError;

    @BeforeClass
    public static void startServer() throws Exception {
        _server = KioskServer.start(8642);
    }

    @AfterClass
    public static void stopServer() {
        _server.stop();
    }

    @Before
    public void setUp() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        _context = RuntimeEnvironment.getApplication();
        ZaveDownloadTest.dropSession(_context);

        // As the splash screen: the kiosk is initialized, then the manager gets its issue service.
        final boolean[] initialized = new boolean[1];
        KioskKitController.getInstance(_context).isInitialized(new OnKioskKitInitializedListener() {
            @Override
            public void onKioskKitInitialized(boolean newKioskKit) {
                initialized[0] = true;
            }
        });
        ZaveDownloadTest.await(new Callable<Boolean>() {
            public Boolean call() {
                return initialized[0];
            }
        });
        _manager = new IssueManagerImpl(_context);
        _manager.setIssueService(new KioskKitServiceFactoryImpl(_context).getIssueService());
        _manager.initialize(_context, (IssueManagerImpl.OnReaderCalledListener) null, null);

        _issue = retrieveFreeIssue();
        SourceKiosk source = IssueController.getBestSource(_context, _issue, SourceInfo.SourceType.CONTENT);
        assertNotNull(source);
        _sourceId = source.getId();
        _zaveId = IssueController.getZaveId(_issue, _sourceId);
    }

    @After
    public void tearDown() {
        if (_tasksService != null) {
            _tasksService.destroy();
        }
        if (_zaveId != null) {
            FileUtils.deleteDirectory(ZaveDownloadManager.getInstance(_context).getFinalDestPath(_zaveId));
        }
        ZaveDownloadTest.dropSession(_context);
    }

    @Test
    public void freeIssueIsDownloadedUnzippedAndFound() throws Exception {
        downloadToTheEnd();

        File folder = new File(ZaveDownloadManager.getInstance(_context).getFinalDestPath(_zaveId));
        assertTrue(new File(folder, "documentInfo.xml").isFile());
        assertTrue(new File(folder, ".downloaded").isFile());
        assertTrue(ZaveDownloadManager.getInstance(_context).getDownloadedZaves(folder.getParent()).contains(_zaveId));
        // Asked for again, the issue comes bound to its zave: downloaded and readable.
        SourceKiosk source = retrieveFreeIssue().getSourceKiosk(_sourceId);
        assertTrue(source.isDownloaded());
        assertTrue(source.isReadable());
    }

    @Test
    public void cancelledDownloadLeavesTheIssueNotDownloaded() throws Exception {
        startDownload();
        _manager.cancelDownload(_context, _issue, _sourceId);
        final SourceKiosk source = _issue.getSourceKiosk(_sourceId);
        ZaveDownloadTest.await(new Callable<Boolean>() {
            public Boolean call() {
                return !source.isDownloading() && !source.isDownloadCancelling();
            }
        });

        assertFalse(source.isDownloaded());
        assertFalse(ZaveDownloadManager.getInstance(_context).isDownloaded(_zaveId));
        assertFalse(new File(ZaveDownloadManager.getInstance(_context).getFinalDestPath(_zaveId)).exists());
    }

    @Test
    public void deletedIssueIsNoLongerDownloaded() throws Exception {
        downloadToTheEnd();
        _manager.deleteZaves(_issue);
        final SourceKiosk source = _issue.getSourceKiosk(_sourceId);
        ZaveDownloadTest.await(new Callable<Boolean>() {
            public Boolean call() {
                return !source.isDeleting();
            }
        });

        assertFalse(source.isDownloaded());
        assertFalse(new File(ZaveDownloadManager.getInstance(_context).getFinalDestPath(_zaveId)).exists());
        assertFalse(retrieveFreeIssue().getSourceKiosk(_sourceId).isDownloaded());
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
        ZaveDownloadTest.await(new Callable<Boolean>() {
            public Boolean call() {
                return error[0] != null;
            }
        });
        assertTrue(error[0].toString(), ConnectionError.isSuccess(error[0]));
        return issue[0];
    }

    /**
     * The source has no URL in the issue lists: the manager asks for it, then queues the zave; the
     * task service the proxy asked for is then started, as the system would.
     */
    private void startDownload() throws Exception {
        _manager.download(_context, _issue, _sourceId, new KioskKitSourceListener() {
            @Override
            public void onSourceRetrieved(Issue issue, Source source, ConnectionError error) {
                _sourceError = error;
            }
        });
        ZaveDownloadTest.await(new Callable<Boolean>() {
            public Boolean call() {
                return ZaveDownloadManager.getInstance(_context).getTaskFromZaveId(_zaveId) != null
                        || (_sourceError != null && !ConnectionError.isSuccess(_sourceError));
            }
        });
        if (_sourceError != null) {
            assertTrue(_sourceError.toString(), ConnectionError.isSuccess(_sourceError));
        }
        if (TasksManagerService.getInstance() == null) {
            _tasksService = Robolectric.buildService(TasksManagerService.class).create();
        }
    }

    private void downloadToTheEnd() throws Exception {
        startDownload();
        final SourceKiosk source = _issue.getSourceKiosk(_sourceId);
        ZaveDownloadTest.await(new Callable<Boolean>() {
            public Boolean call() {
                return source.isDownloaded() || ZaveDownloadManager.getInstance(_context).getTaskFromZaveId(_zaveId) == null;
            }
        });
        assertTrue(source.isDownloaded());
    }
}

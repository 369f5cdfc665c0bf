package com.ralvavan.utils.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralvavan.events.EventArgs;
import com.ralvavan.events.GenericEvent;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * HTTPRequest (stats, publisher login) and DownloadUrlTask (issue parts) against a local server on
 * the loopback address: a POST with a list parameter, an error answer, and a download that fails.
 */
@RunWith(RobolectricTestRunner.class)
public class WebRequestsTest {

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    private HttpServer _server;
    private String _baseUrl;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 leaves the queue length to
        // the system default.
        _server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        _server.createContext("/echo", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The echoed body is the method, a space, then the raw request body, so a test can
                // check both at once.
                byte[] body = (exchange.getRequestMethod() + " " + IOUtils.toString(exchange.getRequestBody(), "UTF-8")).getBytes("UTF-8");
                answer(exchange, 200, body);
            }
        });
        _server.createContext("/missing", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, 404, "no such file".getBytes("UTF-8"));
            }
        });
        _server.start();
        // The URL uses the port actually bound, because the port is unknown until the server is
        // created.
        _baseUrl = "http://127.0.0.1:" + _server.getAddress().getPort();
    }

    private static void answer(HttpExchange exchange, int code, byte[] body) throws IOException {
        // Headers must be sent before the body is written, and the length given here must match
        // the bytes written.
        exchange.sendResponseHeaders(code, body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        _server.stop(0);
    }

    @Test
    public void postSendsListValuesAsArrayParameters() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The expected echo shows a list value sent as the key repeated once per element, with []
        // encoded as %5B%5D and the values kept in list order.
        params.put("issues", new ArrayList<String>(Arrays.asList("A1", "B2")));

        HTTPRequest request = new HTTPRequest(_baseUrl + "/echo", AsyncHTTPRequest.HTTPRequestMethodType.POST, params);
        request.connect();

        // A successful exchange is expected to leave the error at 0.
        assertEquals(0, request.getError());
        assertTrue(request.isSuccess());
        assertEquals("POST issues%5B%5D=A1&issues%5B%5D=B2", request.getResponseResult());
    }

    @Test
    public void errorAnswerGivesItsCode() {
        HTTPRequest request = new HTTPRequest(_baseUrl + "/missing", AsyncHTTPRequest.HTTPRequestMethodType.GET, null);
        request.connect();

        assertFalse(request.isSuccess());
        // A non-2xx answer is expected to put its status into the error, and its body is still
        // read into the response result.
        assertEquals(404, request.getError());
        assertEquals(404, request.getHttpResponseCode());
        assertEquals("no such file", request.getResponseResult());
    }

    @Test
    public void failedDownloadReportsTheErrorAndLeavesNoFile() throws Exception {
        File dest = new File(_folder.getRoot(), "p2");
        final AtomicReference<Exception> failure = new AtomicReference<Exception>();
        GenericEvent<Exception> exceptionListener = new GenericEvent<Exception>() {
            @Override
            public void performed(Object sender, EventArgs<Exception> args) {
                failure.set(args.getValue1());
            }
        };

        // The destination lies in the rule's temporary folder, which is removed after the test.
        DownloadUrlTask task = new DownloadUrlTask(RuntimeEnvironment.getApplication(), _baseUrl + "/missing", dest.getPath());
        task.addWeakExceptionListener(exceptionListener);
        run(task);

        assertNotNull(failure.get());
        assertTrue(failure.get() instanceof IOException);
        assertFalse(dest.exists());
        // Neither the final file nor a .tmp file beside it may remain after the failure.
        assertFalse(new File(dest.getPath() + ".tmp").exists());
    }

    /**
     * Runs the task on its pool and lets the main thread deliver its events.
     */
    private static void run(DownloadUrlTask task) throws Exception {
        task.execute();
        long end = System.currentTimeMillis() + 10000;
        // The loop waits at most ten seconds. get() blocks until the background work ends, and
        // idling the main looper then runs the main-thread steps that set the status to FINISHED
        // and fire the events.
        while (task.getStatus() != android.os.AsyncTask.Status.FINISHED && System.currentTimeMillis() < end) {
            task.get();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A last idle delivers anything posted to the main thread after the final status check.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

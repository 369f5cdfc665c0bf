/*
 * Runs the connection layer's requests end to end under Robolectric, against a KioskServer started
 * once for the class on port 8642 and stopped after the last test. Each network test gets the
 * ConnectionHelper, sends a request through one of its request managers, and hands in a Result.
 * Result.await then pumps the main looper until the callback has stored an error object. That
 * object marks the answer's arrival, and a NoError type means success. The last two tests need no
 * server: one checks the analytics URI scheme and the other a WiFi reachability answer.
 */
package com.ralvavan.dp.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.at.ATReachability;
import com.ralvavan.backend.KioskServer;
import com.ralvavan.dp.connection.analytics.AQAnalyticsManager;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.error.ConnectionError.ConnectionErrorType;
import com.ralvavan.dp.connection.model.CategoryInfo;
import com.ralvavan.dp.connection.model.IssueInfo;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

/**
 * The backend jobs through ConnectionHelper and its request managers, against the server stand-in
 * on the certificate's port.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionJobsTest {

    private static KioskServer _server;

    private ConnectionHelper _helper;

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
        // A device has an ANDROID_ID, the base of the app's device id; Robolectric's has none.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // Fetched only after ANDROID_ID is written, so the device id the helper derives from it
        // has a value to start from.
        _helper = ConnectionHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void requestWithoutSessionOpensOneFirst() {
        // Drops any open session so the request below has to open one before fetching issues; the
        // last assertion checks that it did.
        _helper.getSessionManager().invalidateSession();
        Result<List<IssueInfo>> result = new Result<>();
        // Only the web service flag is set, so the answer must come from the server, whose first
        // issue for the trails title is trails-001.
        _helper.getIssueRequestManager().getIssuesForTitle(Callback.FLAG_WEBSERVICE, null, "trails", result);

        assertEquals(ConnectionErrorType.NoError, result.await().getType());
        assertEquals("trails-001", result.data.get(0).getId());
        assertTrue(_helper.getSessionManager().hasSessionOpen());
    }

    @Test
    public void answerIsCachedForCacheOnlyRequests() {
        Result<List<CategoryInfo>> network = new Result<>();
        // Both flags are set, so this server answer also fills the cache that the second,
        // cache-only request reads.
        _helper.getCategoryRequestManager().getAllCategories(Callback.FLAG_CACHE | Callback.FLAG_WEBSERVICE, null, network);
        assertEquals(ConnectionErrorType.NoError, network.await().getType());

        Result<List<CategoryInfo>> cached = new Result<>();
        // Cache only: the assertions check that the answer's flag is FLAG_CACHE and that it holds
        // as many categories as the network answer.
        _helper.getCategoryRequestManager().getAllCategories(Callback.FLAG_CACHE, null, cached);
        assertEquals(ConnectionErrorType.NoError, cached.await().getType());
        assertEquals(Callback.FLAG_CACHE, cached.flag);
        assertEquals(network.data.size(), cached.data.size());
    }

    @Test
    public void analyticsSendTheSessionTokenOverTls() {
        // buildFinalUri is called without any server; only the scheme of the built URI is checked.
        Uri uri = new AQAnalyticsManager(null).buildFinalUri("session-token");
        assertEquals("https", uri.getScheme());
    }

    /** A device on WiFi is reachable through its local WiFi. */
    @Test
    public void wifiDeviceIsReachableThroughItsLocalWifi() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Registers a connected WiFi network on the shadow ConnectivityManager so the reachability
        // check finds WiFi up.
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(ATReachability.reachabilityForLocalWifi(RuntimeEnvironment.getApplication()).connectionRequired());
    }

    /**
     * Keeps a request's answer; await idles the main looper, where Volley delivers, until it comes.
     */
    private static class Result<T> implements Callback<T> {
        T data;
        /**
         * Which source answered; the cache test compares it with Callback.FLAG_CACHE.
         */
        int flag;
        /**
         * Also the arrival marker that await polls, so a callback that passed a null error would
         * read as no answer.
         */
        ConnectionError error;

        @Override
        public void callback(T data, int flag, ConnectionError error) {
            this.data = data;
            this.flag = flag;
            this.error = error;
        }

        ConnectionError await() {
            // Gives up after 20 seconds, so a lost answer fails the assertion below instead of
            // hanging the test.
            long end = System.currentTimeMillis() + 20000;
            while (error == null && System.currentTimeMillis() < end) {
                // Runs the queued main-looper tasks, where Volley posts its responses; without
                // this, callback would never run in a Robolectric test.
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    // A short pause lets the network threads produce the response before the next
                    // idle.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag instead of dropping it; the loop still runs
                    // until the answer comes or the deadline passes.
                    Thread.currentThread().interrupt();
                }
            }
            assertNotNull("no answer", error);
            return error;
        }
    }
}

/*
 * Drives the kiosk controller and its services end to end under Robolectric, against a KioskServer
 * started once for the class on port 8642. Google Play billing is bound to an InAppBillingService
 * whose purchase screen closes without a purchase. Before each test, setUp registers that service
 * and waits for the controller to initialize. It then drops the session, connects again and waits
 * for the one issue-list update that follows; after the test, the listener is removed and the
 * session is dropped again. Every wait goes through idleUntil, which pumps the main looper until a
 * condition holds or 20 seconds pass. The update listener counts across the whole test, so later
 * waits ask for running totals such as 2 and 3.
 */
package com.ralvavan.dp.kioskkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;

import com.android.vending.billing.InAppBillingService;
import com.ralvavan.backend.KioskServer;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.error.ConnectionError.ConnectionErrorType;
import com.ralvavan.dp.kioskkit.listener.KioskKitControllerListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitVoucherListener;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.FeaturedItem;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.UserSource;
import com.ralvavan.dp.kioskkit.service.KioskKitServiceFactoryImpl;
import com.ralvavan.dp.kioskkit.service.KioskKitServiceFactoryInterface;
import com.ralvavan.dp.kioskkit.service.account.interfaces.AccountServiceInterface;
import com.ralvavan.store.inapp.google.ProxyActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * The kiosk jobs through the KioskKit controller and its services, against the server stand-in,
 * with Google Play billing bound to its unpaid stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class KioskKitJobsTest {

    /**
     * Static so the class-level setup and teardown share it; navigationMenuAnswersWhenOffline
     * replaces it with a new server after stopping it.
     */
    private static KioskServer _server;

    private KioskKitController _controller;
    private Application _app;
    private KioskKitServiceFactoryInterface _services;
    /**
     * One counter per test instance, counting every issue-list update since setUp registered it,
     * including the one caused by connect.
     */
    private final Updates _updates = new Updates();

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
        _controller = KioskKitController.getInstance(RuntimeEnvironment.getApplication());
        // The controller keeps the application it was first made with.
        _app = (Application) _controller.getContex();
        // Play's billing component: the package manager learns the service and its BIND intent
        // filter, and bindService for it returns the binder of a Robolectric-built
        // InAppBillingService, so the app's billing code can connect.
        ComponentName play = new ComponentName("com.android.vending", InAppBillingService.class.getName());
        shadowOf(_app.getPackageManager()).addServiceIfNotPresent(play);
        shadowOf(_app.getPackageManager()).addIntentFilterForService(play, new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
        shadowOf(_app).setComponentNameAndServiceForBindService(play, Robolectric.setupService(InAppBillingService.class).onBind(new Intent()));

        // Initialization is reported through a boolean listener rather than a Callback, so the
        // answer is wrapped into a Result with NO_ERROR to reuse the same wait.
        final Result<Boolean> initialized = new Result<>();
        _controller.isInitialized(ready -> initialized.callback(ready, 0, ConnectionError.NO_ERROR));
        initialized.await();
        assertTrue(initialized.data);

        // A session with this class's server; once open, the titles and issues are refreshed.
        ConnectionHelper.getInstance(_app).getSessionManager().invalidateSession();
        // Registered before connect so the refresh that connecting triggers is counted; await(1)
        // then checks that exactly one update arrived.
        _controller.addKioskKitControllerListener(_updates);
        final Result<Void> connected = new Result<>();
        _controller.connect(error -> connected.callback(null, 0, error));
        assertEquals(ConnectionErrorType.NoError, connected.await().getType());
        _updates.await(1);
        _services = new KioskKitServiceFactoryImpl(_app);
    }

    /**
     * The session belongs to this class's server, which stops with the class.
     */
    @After
    public void closeSession() {
        // Removing the listener keeps this test's counter from receiving updates caused by later
        // work on the controller.
        _controller.removeKioskKitControllerListener(_updates);
        ConnectionHelper.getInstance(_app).getSessionManager().invalidateSession();
    }

    @Test
    public void listingAgainKeepsWhatTheDeviceKnowsOfAnIssue() {
        Result<List<Issue>> first = new Result<>();
        // The first listing stores the harbor issues in the controller, so harbor-002 can then be
        // read and changed locally.
        _services.getIssueService().retrieveIssuesForTitle("harbor", Callback.FLAG_WEBSERVICE, first);
        first.await();
        Issue issue = _controller.getIssue("harbor-002");
        issue.setRead(true);
        issue.setReadDate(new Date(1700000000000L));
        issue.setPrice("2,99 €");
        // Stores the local fields (read flag, read date, price) that the second listing from the
        // server must not overwrite.
        _controller.saveIssue(issue, false);

        // Clears the request cache so the second call goes to the server again instead of
        // returning the remembered answer.
        _services.getIssueService().invalidateRequestCache();
        Result<List<Issue>> again = new Result<>();
        _services.getIssueService().retrieveIssuesForTitle("harbor", Callback.FLAG_WEBSERVICE, again);
        assertEquals(ConnectionErrorType.NoError, again.await().getType());

        // Read back after the server answer has been merged; each local field must survive
        // unchanged.
        Issue stored = _controller.getIssue("harbor-002");
        assertTrue(stored.isRead());
        assertEquals(1700000000000L, stored.getReadDate().getTime());
        assertEquals("2,99 €", stored.getPrice());
    }

    @Test
    public void voucherRedeemed() {
        // TRAILS-FREE is a code the server accepts; redeeming it must mark trails-001 as acquired.
        Voucher voucher = redeem("TRAILS-FREE");

        assertEquals("TRAILS-FREE", voucher.completed);
        assertTrue(_controller.getIssue("trails-001").isAcquired());
    }

    @Test
    public void wrongVoucherRefused() {
        // The server does not know this code, so the failure callback gives BadVoucherCodeError
        // and completed stays null.
        Voucher voucher = redeem("NOT-A-CODE");

        assertEquals(ConnectionErrorType.BadVoucherCodeError, voucher.error.getType());
    }

    @Test
    public void accountCreatedLoggedInAndOut() {
        AccountServiceInterface accounts = _services.getAccountService();
        Result<Void> created = new Result<>();
        // Each account step answers through a listener that takes one error, which is wrapped into
        // a Result so await can wait for it.
        accounts.createAccount("new.reader@example.com", "kiosk-new", error -> created.callback(null, 0, error));
        assertEquals(ConnectionErrorType.NoError, created.await().getType());

        Result<Void> linked = new Result<>();
        accounts.linkDeviceWithUser("new.reader@example.com", "kiosk-new", error -> linked.callback(null, 0, error));
        assertEquals(ConnectionErrorType.NoError, linked.await().getType());
        assertTrue(accounts.isLinked());
        assertEquals("new.reader@example.com", _controller.getLinkedLogin());
        // Linking refreshes the content with the account's rights.
        _updates.await(2);

        Result<Void> unlinked = new Result<>();
        accounts.unlinkDeviceWithUser(error -> unlinked.callback(null, 0, error));
        assertEquals(ConnectionErrorType.NoError, unlinked.await().getType());
        assertFalse(accounts.isLinked());
        // Unlinking triggers one more refresh, making this the third update since setUp.
        _updates.await(3);
    }

    @Test
    public void paidIssueBuyEndsUnpaid() {
        Result<List<Issue>> listed = new Result<>();
        // Listing harbor first puts harbor-002, a paid issue, into the controller so buyIssue has
        // a stored issue to work on.
        _services.getIssueService().retrieveIssuesForTitle("harbor", Callback.FLAG_WEBSERVICE, listed);
        assertEquals(ConnectionErrorType.NoError, listed.await().getType());
        Issue paid = _controller.getIssue("harbor-002");

        final List<ConnectionError> failures = new ArrayList<>();
        // A completed purchase fails the test at once; a failure is recorded so its count and type
        // can be checked afterwards.
        _services.getIssueService().buyIssue(_app, paid, null, new KioskKitPurchaseListener() {
            @Override
            public void onPurchaseCompleted(String productCode, String url) {
                fail("bought without paying");
            }

            @Override
            public void onPurchaseFailed(String productCode, ConnectionError error, boolean canceled) {
                failures.add(error);
            }
        });
        // Runs the posted work that starts the purchase flow, so the proxy activity's start is
        // recorded for the step below.
        shadowOf(Looper.getMainLooper()).idle();

        // The store's purchase screen, run through ProxyActivity, closes without a purchase.
        Intent proxyIntent = shadowOf(_app).getNextStartedActivity();
        // Creating ProxyActivity issues the store's buy IntentSender, which the shadow records
        // instead of launching.
        ProxyActivity proxy = Robolectric.buildActivity(ProxyActivity.class, proxyIntent).create().get();
        ShadowActivity.IntentSenderRequest buy = shadowOf(proxy).getLastIntentSenderRequest();
        // Sending it starts the billing service's BuyActivity, which is built and created here so
        // that it sets its result.
        buy.send();
        InAppBillingService.BuyActivity screen = Robolectric.buildActivity(InAppBillingService.BuyActivity.class, shadowOf(_app).getNextStartedActivity()).create().get();
        // Hands that result back as the store would; the listener must then get one
        // UserCancelNoError failure, and the issue must be neither acquired nor still buying.
        proxy.onActivityResult(buy.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        assertEquals(1, failures.size());
        assertEquals(ConnectionErrorType.UserCancelNoError, failures.get(0).getType());
        Issue stored = _controller.getIssue("harbor-002");
        assertFalse(stored.isAcquired());
        assertFalse(stored.isBuying());
    }

    @Test
    public void navigationMenuAnswersWhenOffline() throws Exception {
        // Stopping the shared server makes the request fail with NoConnectionError; the finally
        // block starts a new server on the same port so later tests still have one.
        _server.stop();
        try {
            Result<List<Category>> menu = new Result<>();
            _services.getCategoryService().retrieveNavigationMenuCategories(Callback.FLAG_WEBSERVICE, menu);
            assertEquals(ConnectionErrorType.NoConnectionError, menu.await().getType());
        } finally {
            _server = KioskServer.start(8642);
        }
    }

    @Test
    public void userSourceStoresItsDrmEncrypted() {
        Source source = new Source();
        source.setIssue(_controller.getIssue("trails-001"));
        source.setDRM("drm-secret");
        SuperDao<UserSource, String> dao = new KioskKitDataController(_app).getUserSourceDAO();
        dao.createOrUpdate(new UserSource("reader@example.com", source));

        // No row matches the plain DRM text, so the column does not hold it as given, yet reading
        // by email still returns the original text.
        assertTrue(dao.queryEqual(UserSource.DATA_DRM, "drm-secret").isEmpty());
        assertEquals("drm-secret", dao.queryEqual(UserSource.DATA_EMAIL, "reader@example.com").get(0).getDrm());
    }

    @Test
    public void featuredItemSavedAgainKeepsItsImages() {
        final List<FeaturedItem> got = new ArrayList<>();
        // Items arrive through the listener on the main looper; idleUntil waits until at least one
        // has come.
        _controller.requestFeaturedItems("home", "en", (key, locale, items, error) -> got.addAll(items));
        idleUntil(() -> !got.isEmpty());
        FeaturedItem item = _controller.getFeaturedItems("home").get(0);
        assertEquals("[img-featured-harbor]", item.getImageIdsList().toString());

        // Saving the stored item again through the DAO must keep the image id list it had when it
        // was read.
        new KioskKitDataController(_app).getFeaturedItemDao().createOrUpdate(item);
        assertEquals("[img-featured-harbor]", _controller.getFeaturedItems("home").get(0).getImageIdsList().toString());
    }

    @Test
    public void issuesWithIdsComeInTheAskedOrderPastTwentyFive() {
        Set<String> ids = new HashSet<>();
        // Thirty issues, more than 25, each with a read date one second after the previous one, so
        // sorting by readDate with true gives index order, as the assertions expect.
        for (int i = 0; i < 30; i++) {
            Issue issue = new Issue();
            issue.setId("sorted-" + i);
            issue.setReadDate(new Date(1700000000000L + i * 1000L));
            _controller.saveIssue(issue, false);
            ids.add(issue.getId());
        }
        // The ids come in an unordered HashSet, so the result's order can come only from this sort
        // map.
        HashMap<String, Boolean> sort = new HashMap<>();
        sort.put("readDate", true);
        List<Issue> issues = _controller.getIssuesWithIds(ids, sort);

        assertEquals(30, issues.size());
        for (int i = 0; i < 30; i++) {
            assertEquals("sorted-" + i, issues.get(i).getId());
        }
    }

    /**
     * Waits until the voucher listener has received either outcome; callers then read completed or
     * error.
     */
    private Voucher redeem(String code) {
        Voucher voucher = new Voucher();
        _controller.requestUseVoucher(code, voucher);
        voucher.await();
        return voucher;
    }

    /**
     * Idles the main looper, where the answers are delivered, until the condition holds.
     */
    private static void idleUntil(BooleanSupplier done) {
        // After 20 seconds the loop stops without failing; each caller asserts its own condition
        // afterwards.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Runs the queued main-looper tasks that deliver the answers; the short sleep below
            // gives background threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Counts the controller's issue list updates.
     */
    private static class Updates implements KioskKitControllerListener {
        /**
         * Counts every onIssueListUpdated call since registration; the other callbacks are
         * ignored.
         */
        int count;

        @Override
        public void onIssueListUpdated(KioskKitController kioskKitController) {
            count++;
        }

        @Override
        public void onLoginCompleted(KioskKitController kioskKitController) {
        }

        @Override
        public void onLoginFailed(KioskKitController kioskKitController, ConnectionError error) {
        }

        @Override
        public void onError(KioskKitController kioskKitController, ConnectionError error) {
        }

        @Override
        public void onIssueContentUpdated(KioskKitController kioskKitController, Issue issue) {
        }

        @Override
        public void canRemoveDataForIssue(List<Issue> issueList) {
        }

        /**
         * Waits until at least this many updates have come, then requires the exact count, so an
         * extra refresh also fails the test.
         */
        void await(int updates) {
            idleUntil(() -> count >= updates);
            assertEquals(updates, count);
        }
    }

    private static class Voucher implements KioskKitVoucherListener {
        String completed;
        ConnectionError error;

        @Override
        public void onUseVoucherCompleted(String voucherCode) {
            completed = voucherCode;
        }

        @Override
        public void onUseVoucherFailed(String voucherCode, ConnectionError connectionError) {
            error = connectionError;
        }

        void await() {
            idleUntil(() -> completed != null || error != null);
            // Fails when the deadline passed with neither callback called.
            assertTrue("no answer", completed != null || error != null);
        }
    }

    /**
     * Unlike the connection tests' Result, this one keeps no flag; a non-null error alone marks
     * the answer's arrival.
     */
    private static class Result<T> implements Callback<T> {
        T data;
        ConnectionError error;

        @Override
        public void callback(T data, int flag, ConnectionError error) {
            this.data = data;
            this.error = error;
        }

        ConnectionError await() {
            idleUntil(() -> error != null);
            assertNotNull("no answer", error);
            return error;
        }
    }
}

/*
 * Drives the app through Robolectric from its entry points: the launcher, the drawer, the redeem
 * dialog, network loss, deep links, a push message and the debug screen. Each test gets a fresh
 * AppUnderTest from the instance field and closes it in close, while startServer and stopServer
 * share one server across the class. Tests usually launch or start an activity, use follow to take
 * the next activity the app opens, and poll the screen's texts with waitFor. The tests that take
 * the network away keep the active NetworkInfo they replaced and put it back before ending.
 */
package com.ralvavan.afdptemplatenextgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.ralvavan.afdptemplatemodule.webview.WebViewActivity;
import com.ralvavan.afdptemplatenextgen.activities.NextGenDebugActivity;
import com.ralvavan.afdptemplatenextgen.activities.NextGenDetailActivity;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskMainActivity;
import com.ralvavan.afdptemplatenextgen.library.fragment.LibraryFragment;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.listener.KioskKitVoucherListener;
import com.ralvavan.dp.kioskwidgets.push.PushController;
import com.ralvavan.dp.kioskwidgets.redeem.RedeemDialogFragment;
import com.ralvavan.dp.reader.elements.ElementsPages;
import com.ralvavan.utils.firebase.KioskFirebaseMessagingService;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** The app's start, from the launcher, a deep link and a push message. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /**
     * JUnit builds a new test instance for every test, so each test has its own AppUnderTest,
     * which close releases after it.
     */
    private final AppUnderTest _app = new AppUnderTest();

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once for the class, so every test shares this server; a test that stops it must
        // start it again before it ends.
        AppUnderTest.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AppUnderTest.stopServer();
    }

    @After
    public void close() {
        _app.close();
    }

    @Test
    public void splashLeadsToTheMainScreenWithTheStore() {
        NextGenKioskMainActivity main = _app.launch(NextGenKioskMainActivity.class);
        _app.waitFor(() -> AppUnderTest.texts(main.getWindow().getDecorView()).contains("The Harbor Weekly #1"));
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        NextGenKioskMainActivity main = _app.launch(NextGenKioskMainActivity.class);

        pick(main, "Library");
        _app.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof LibraryFragment);
        assertEquals("Library", toolbarTitle(main));

        pick(main, "Store");
        _app.waitFor(() -> AppUnderTest.texts(main.getWindow().getDecorView()).contains("The Harbor Weekly #1"));
        assertEquals("Store", toolbarTitle(main));

        pick(main, "Settings");
        // Settings opens its own activity; finishing it hands control back to the main screen for
        // the next pick.
        _app.follow(NextGenKioskMainActivity.NextGenSettingsActivity.class).finish();

        pick(main, "Website");
        WebViewActivity website = _app.follow(WebViewActivity.class);
        // The website entry is checked by the URL the WebView last loaded, which must equal the
        // website URL string resource.
        assertEquals(main.getString(R.string.afsmt_website_url), shadowOf(ElementsPages.find(website.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
        website.finish();

        pick(main, "Redeem");
        // The Redeem entry starts the main screen again; the check is then that the first main
        // screen holds a fragment tagged "redeem".
        _app.follow(NextGenKioskMainActivity.class);
        _app.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("redeem") != null);
    }

    /** The redeem dialog made for a voucher code shows the code in its field. */
    @Test
    public void redeemDialogShowsItsCode() {
        NextGenKioskMainActivity main = _app.launch(NextGenKioskMainActivity.class);
        RedeemDialogFragment redeem = RedeemDialogFragment.getInstance("HARBOR-MONTH");
        redeem.show(main.getSupportFragmentManager(), "redeem");
        _app.waitFor(() -> redeem.getDialog() != null && redeem.getDialog().isShowing());
        assertEquals("HARBOR-MONTH", ((TextView) redeem.getDialog().findViewById(R.id.redeemCodeEditText)).getText().toString());
    }

    /** Closed by a touch outside while its code is checked, the redeem dialog takes the answer, a used voucher's or a wrong code's. */
    @Test
    public void redeemDialogClosedWhileItsCodeIsCheckedTakesTheAnswer() {
        NextGenKioskMainActivity main = _app.launch(NextGenKioskMainActivity.class);
        assertTrue(closeWhileChecked(main, "TRAILS-FREE"));
        assertFalse(closeWhileChecked(main, "NO-SUCH-CODE"));
    }

    /** Sends the code from a new redeem dialog, closes it by a touch outside and waits for the answer: whether the voucher was used. */
    private boolean closeWhileChecked(NextGenKioskMainActivity main, String code) {
        // A one-element array lets the anonymous listener write a result the lambda can read; it
        // stays null until an answer arrives, so waitFor can tell "no answer yet" from false.
        Boolean[] used = new Boolean[1];
        RedeemDialogFragment redeem = RedeemDialogFragment.getInstance(code);
        redeem.setKioskKitVoucherListener(new KioskKitVoucherListener() {
            @Override
            public void onUseVoucherCompleted(String voucherCode) {
                used[0] = true;
            }

            @Override
            public void onUseVoucherFailed(String voucherCode, ConnectionError error) {
                used[0] = false;
            }
        });
        redeem.show(main.getSupportFragmentManager(), "redeem");
        _app.waitFor(() -> redeem.getDialog() != null && redeem.getDialog().isShowing());
        // performClick returns true only if the validate view has a click listener, so this also
        // checks the send is wired before the code is checked.
        assertTrue(redeem.getDialog().findViewById(R.id.redeemValidateTextView).performClick());
        // cancel closes the dialog the way a touch outside does, while the code sent a line above
        // is still being checked.
        redeem.getDialog().cancel();
        _app.waitFor(() -> used[0] != null);
        return used[0];
    }

    @Test
    public void offlineTheMainScreenOffersTheSettings() {
        NextGenKioskMainActivity main = _app.launch(NextGenKioskMainActivity.class);
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current NetworkInfo is kept so the second half of the test can bring the device back
        // online.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        // A null active network is only noticed once the connectivity broadcast is sent.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        View screen = main.getWindow().getDecorView();
        // Waits until the snackbar has both its text and a visible action, so the two assertions
        // below read a complete snackbar.
        _app.waitFor(() -> screen.findViewById(android.support.design.R.id.snackbar_text) != null && screen.findViewById(android.support.design.R.id.snackbar_action).isShown());
        assertEquals("No internet connection.", ((TextView) screen.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        assertEquals("Settings", ((TextView) screen.findViewById(android.support.design.R.id.snackbar_action)).getText().toString());

        shadowOf(network).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The check passes once the snackbar text view has left the screen after the network
        // returns.
        _app.waitFor(() -> screen.findViewById(android.support.design.R.id.snackbar_text) == null);
    }

    /** Launched with the server unreachable, the store fills once the network is back. */
    @Test
    public void offlineStartShowsTheStoreOnceTheNetworkIsBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        // Both the device's network and the server are taken away, so the launch cannot reach the
        // store in any way.
        AppUnderTest.stopServer();
        View screen = _app.launch(NextGenKioskMainActivity.class).getWindow().getDecorView();
        // Lets the launch's requests finish first, so the assertion below sees the outcome of the
        // failed start rather than a screen still loading.
        _app.waitForAnswers();
        assertFalse(AppUnderTest.texts(screen).contains("The Harbor Weekly #1"));

        // The server is back before the broadcast, so the reload the broadcast triggers can reach
        // it.
        AppUnderTest.startServer();
        shadowOf(network).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        _app.waitFor(() -> AppUnderTest.texts(screen).containsAll(Arrays.asList("News", "The Harbor Weekly #1", "The Harbor Weekly #2")));
    }

    @Test
    public void deepLinkToAnIssueOpensItsDetail() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("nextgenkiosk://issue/harbor-001"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        NextGenDetailActivity detail = _app.start(link, NextGenDetailActivity.class);
        _app.waitFor(() -> AppUnderTest.texts(detail.getWindow().getDecorView()).contains("The Harbor Weekly #1"));
    }

    /** A deep link to read an issue the store doesn't have still leads on to the main screen. */
    @Test
    public void deepLinkToReadAnUnknownIssueLeadsToTheMainScreen() {
        Uri unknown = Uri.parse("nextgenkiosk://issue/no-such-issue/read");
        // No assertion follows: the activity class passed to start is the whole check.
        _app.start(new Intent(Intent.ACTION_VIEW, unknown).addCategory(Intent.CATEGORY_BROWSABLE), NextGenKioskMainActivity.class);
    }

    @Test
    public void pushForAnIssueOpensItsDetail() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Push was turned on in an earlier run; the application's start registers the push controller.
        app.getSharedPreferences(PushController.SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(PushController.SHARED_PREFS_IS_SUBSCRIBED_TO_PUSH_KEY, true).commit();
        // Clearing the static _instance makes the getInstance call below build a new controller
        // with the subscribed flag already committed, instead of returning one kept from an
        // earlier test.
        ReflectionHelpers.setStaticField(PushController.class, "_instance", null);
        PushController.getInstance(app);
        _app.launch(NextGenKioskMainActivity.class);

        Map<String, String> data = new HashMap<>();
        // The alert text goes in "aps" as JSON, and titleId with issueId name the issue the
        // notification should open.
        data.put("aps", "{\"alert\":\"The new lighthouse.\"}");
        data.put("titleId", "harbor");
        data.put("issueId", "harbor-001");
        // The service is built by Robolectric and given the message directly, as Firebase would
        // deliver it.
        Robolectric.setupService(KioskFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage.Builder("kiosk@fcm.googleapis.com").setData(data).build());
        _app.waitFor(() -> shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size() > 0);

        // Sending the first notification's content intent stands for the user tapping it.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0).contentIntent.send();
        NextGenDetailActivity detail = _app.follow(NextGenDetailActivity.class);
        _app.waitFor(() -> AppUnderTest.texts(detail.getWindow().getDecorView()).contains("The Harbor Weekly #1"));
    }

    @Test
    public void debugScreenShowsAndTogglesItsSettings() {
        View screen = _app.start(new Intent(RuntimeEnvironment.getApplication(), NextGenDebugActivity.class), NextGenDebugActivity.class).getWindow().getDecorView();
        // A fresh debug screen shows its setting as DISABLED and a request timer of 0ms.
        _app.waitFor(() -> AppUnderTest.texts(screen).containsAll(Arrays.asList("DISABLED", "Request timer:  0ms")));
        // The Button ElementsPages.find returns is the toggle; after the click the setting reads
        // ENABLED.
        ElementsPages.find(screen, Button.class).performClick();
        _app.waitFor(() -> AppUnderTest.texts(screen).contains("ENABLED"));
    }

    /** The title the main screen's toolbar shows. */
    private static String toolbarTitle(NextGenKioskMainActivity main) {
        return ((Toolbar) main.findViewById(R.id.storekit_detail_toolbar)).getTitle().toString();
    }

    /** Taps the drawer entry with the given title. */
    private void pick(NextGenKioskMainActivity main, String title) {
        ListView drawer = main.findViewById(R.id.left_drawer);
        // The position is the title's index in the drawer title string array, so it follows that
        // array's order. Both the position and the id passed below are that index.
        int position = Arrays.asList(main.getResources().getStringArray(R.array.afsmt_drawer_title_array)).indexOf(title);
        drawer.performItemClick(null, position, position);
    }
}

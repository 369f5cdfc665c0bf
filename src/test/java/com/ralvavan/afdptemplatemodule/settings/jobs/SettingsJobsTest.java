/*
 * Robolectric tests of the settings screen and of the push settings reached from it, each driving
 * the screens as a user does. openSettings finds the drawer's Settings row, and tap finds a
 * visible text and clicks its nearest clickable ancestor. AppUnderTest follows each activity that
 * opens. Push tests first give the messaging service a new device token, then toggle the general
 * switch and the title rows, waiting on PushController and on the saved set of title ids. Incoming
 * messages are built as Firebase RemoteMessages carrying an aps payload and handed to the app's
 * service directly. A local server is started once for the class.
 */
package com.ralvavan.afdptemplatemodule.settings.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.ralvavan.afdptemplatemodule.ModuleKioskApplication;
import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.afdptemplatemodule.webview.WebViewActivity;
import com.ralvavan.afdptemplatenextgen.AppUnderTest;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskMainActivity;
import com.ralvavan.afdptemplatenextgen.activities.NextGenPushSettingsActivity;
import com.ralvavan.afdptemplatenextgen.push.NextGenPushSettingsItemView;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitTitleListener;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.push.PushController;
import com.ralvavan.dp.kioskwidgets.subscriptions.SubscriptionController;
import com.ralvavan.utils.firebase.KioskFirebaseMessagingService;
import com.ralvavan.utils.notifications.NotificationStackWrapper;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/** The settings screen, reached from the main screen's drawer. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * Each test has its own AppUnderTest, and close() ends what that test launched.
     */
    private final AppUnderTest _app = new AppUnderTest();

    @BeforeClass
    public static void startServer() throws Exception {
        // The server is shared by all tests. The offline test stops it and starts it again in its
        // finally.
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

    private NextGenKioskMainActivity.NextGenSettingsActivity openSettings() {
        return openSettings(_app, _app.launch(NextGenKioskMainActivity.class));
    }

    /** The main screen's drawer settings item, chosen as the user does. */
    public static NextGenKioskMainActivity.NextGenSettingsActivity openSettings(AppUnderTest app, NextGenKioskMainActivity main) {
        // Each row is built from the adapter rather than taken from the screen, so it is found
        // even if the list has not laid it out. The click then goes through performItemClick.
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            View item = drawer.getAdapter().getView(i, null, drawer);
            // The row is matched by the text it shows, so it is found wherever it sits in the
            // drawer.
            if (AppUnderTest.texts(item).contains("Settings")) {
                drawer.performItemClick(item, i, drawer.getAdapter().getItemId(i));
                return app.follow(NextGenKioskMainActivity.NextGenSettingsActivity.class);
            }
        }
        // The count in the message tells an empty drawer apart from a drawer without a Settings
        // row.
        throw new AssertionError("no settings in the drawer " + drawer.getAdapter().getCount());
    }

    /** The view on the screen showing the text, or null. */
    private static View find(View view, String text) {
        // Only a TextView that is shown and has exactly this text matches; hidden copies are
        // skipped.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // The search is depth-first over children in order, and the first match wins.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // A view that is neither a matching text nor a group gives null.
        return null;
    }

    /** Taps the settings entry showing the text (its row takes the tap). */
    private void tap(View screen, String text) {
        _app.waitFor(() -> find(screen, text) != null);
        View view = find(screen, text);
        // The row, not its label, handles the tap, so the loop climbs to the first ancestor with a
        // click listener.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        assertTrue(view.performClick());
    }

    /**
     * The subscriptions the settings menu reads on the main thread stay whole while a refresh runs
     * in the background (here at once, in the middle of the reading).
     */
    @Test
    public void subscriptionsReadWhileRefreshedStayWhole() {
        NextGenKioskMainActivity main = _app.launch(NextGenKioskMainActivity.class);
        // The one-element array lets the listener record that the titles arrived.
        boolean[] titles = new boolean[1];
        // The title list is loaded before the subscriptions are read.
        KioskKitController.getInstance(main).requestTitles(-1, -1, false, new KioskKitTitleListener() {
            @Override
            public void onTitlesUpdated(List<Title> list, ConnectionError error) {
                titles[0] = true;
            }

            @Override
            public void onTitleUpdated(Title title, ConnectionError error) {
            }
        });
        _app.waitFor(() -> titles[0]);
        SubscriptionController subscriptions = new SubscriptionController(main);
        subscriptions.onSubscriptionsUpdated();
        // At least two subscriptions are needed so that the refresh runs while the iteration below
        // is still in progress.
        _app.waitFor(() -> subscriptions.getAllSubscriptions().size() > 1);
        // With this executor each background task runs at once on the calling thread, so
        // refreshProducts does all its work inside the loop. If that work changed the list being
        // iterated, the loop would throw and the test would fail.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try {
            for (Product product : subscriptions.getAllSubscriptions()) {
                subscriptions.refreshProducts();
            }
        } finally {
            // Restores the default executor even when the loop throws, so tasks run as usual after
            // this test.
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
    }

    @Test
    public void aboutShowsTheVersions() {
        NextGenKioskMainActivity.NextGenSettingsActivity settings = openSettings();
        tap(settings.getWindow().getDecorView(), "About");
        // The tap opens a dialog; the latest dialog is read once it is showing.
        _app.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView version = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.kiosk_template_version);
        assertEquals("Kiosk template version (4.7.2)", version.getText().toString());
    }

    @Test
    public void legalOpensItsPage() {
        NextGenKioskMainActivity.NextGenSettingsActivity settings = openSettings();
        tap(settings.getWindow().getDecorView(), "Legal notice");
        // This tap starts an activity rather than a dialog, and Robolectric records it as the next
        // started activity.
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The page's URL travels in the ARG_URL extra and must equal the app's legal URL resource.
        assertEquals(settings.getString(R.string.afsmt_legals_url), page.getStringExtra("ARG_URL"));
    }

    @Test
    public void licencesShowTheirText() {
        NextGenKioskMainActivity.NextGenSettingsActivity settings = openSettings();
        tap(settings.getWindow().getDecorView(), "Licences");
        _app.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog licences = ShadowDialog.getLatestDialog();
        // Gathers every text in the dialog's window and checks that the licence text is among
        // them.
        assertTrue(AppUnderTest.texts(licences.getWindow().getDecorView()).toString().contains("Apache License"));
    }

    @Test
    public void analyticsOptInIsSavedAndApplied() {
        NextGenKioskMainActivity.NextGenSettingsActivity settings = openSettings();
        // Read before the tap, so the test holds whichever way the preference started.
        boolean before = ModuleKioskApplication.getInstance().getKioskControllerFactory().getSharePreferenceController().isAnalyticsEnable();
        tap(settings.getWindow().getDecorView(), "Share usage statistics");
        CompoundButton box = (CompoundButton) settings.findViewById(R.id.checkBoxAnalytics);
        // One tap must flip three things together: the check box, the saved preference and the
        // analytics dispatcher's tracking flag.
        assertEquals(!before, box.isChecked());
        assertEquals(!before, ModuleKioskApplication.getInstance().getKioskControllerFactory().getSharePreferenceController().isAnalyticsEnable());
        assertEquals(!before, com.ralvavan.analyticsmanagerlibrary.AnalyticsDispatcherImpl.sAppTrackingEnable);
    }

    /** The push settings list, from the settings' notifications row, once Firebase gave the app its device token. */
    private NextGenPushSettingsActivity openPushSettings(NextGenKioskMainActivity main) {
        NextGenKioskMainActivity.NextGenSettingsActivity settings = openSettings(_app, main);
        // The token differs on each call, so each opening hands the service a token it has not had
        // before.
        Robolectric.setupService(KioskFirebaseMessagingService.class).onNewToken("device-token-" + System.nanoTime());
        tap(settings.getWindow().getDecorView(), "Notifications");
        return _app.follow(NextGenPushSettingsActivity.class);
    }

    @Test
    public void pushOnAndOff() {
        NextGenPushSettingsActivity push = openPushSettings(_app.launch(NextGenKioskMainActivity.class));
        NextGenPushSettingsItemView general = (NextGenPushSettingsItemView) push.findViewById(R.id.gnl_push_settings_view);
        CompoundButton on = (CompoundButton) general.findViewById(R.id.title_push_control);
        // The check box is compared with the controller only after the switch's label is filled,
        // that is, once the screen has loaded.
        _app.waitFor(() -> general.getTitleLabel().getText().length() > 0);
        boolean before = PushController.getInstance(push).isSubscribedToNotifications(push);
        assertEquals(before, on.isChecked());
        // Two clicks: the subscription must change and then return to where it started, leaving
        // push as it was.
        on.performClick();
        _app.waitFor(() -> PushController.getInstance(push).isSubscribedToNotifications(push) != before);
        on.performClick();
        _app.waitFor(() -> PushController.getInstance(push).isSubscribedToNotifications(push) == before);
    }

    /** The settings row of a title on the push settings screen. */
    private static NextGenPushSettingsItemView row(View screen, String title) {
        View view = find(screen, title);
        // Climbs from the title's text to its row view. The result is null when no such text is
        // shown or no row holds it.
        while (view != null && !(view instanceof NextGenPushSettingsItemView)) {
            view = (View) view.getParent();
        }
        return (NextGenPushSettingsItemView) view;
    }

    /** Turns push on for the title on the push settings screen, until it is saved with its id. */
    private void choose(NextGenPushSettingsActivity push, String title, String id) {
        View screen = push.getWindow().getDecorView();
        NextGenPushSettingsItemView general = (NextGenPushSettingsItemView) push.findViewById(R.id.gnl_push_settings_view);
        // The list fills after the screen opens, so the test waits for the general label and for
        // the title's row.
        _app.waitFor(() -> general.getTitleLabel().getText().length() > 0 && row(screen, title) != null);
        if (!PushController.getInstance(push).isSubscribedToNotifications(push)) {
            // Push for titles follows the general switch.
            general.findViewById(R.id.title_push_control).performClick();
        }
        // The row's switch is waited on until it can be clicked.
        _app.waitFor(() -> row(screen, title).findViewById(R.id.title_push_control).isEnabled());
        row(screen, title).findViewById(R.id.title_push_control).performClick();
        // The saved set holds ids, not titles, so both are passed in. The wait ends once the id is
        // saved and push is on in general.
        SharedPreferences saved = ModuleKioskApplication.getInstance().getKioskControllerFactory().getSharePreferenceController().getSharedPrefs();
        _app.waitFor(() -> saved.getStringSet("PUSH_SUBSCRIBED_TITLES_SET_KEY", new HashSet<String>()).contains(id)
                && PushController.getInstance(push).isSubscribedToNotifications(push));
        // The general switch's answer may come last; it registers the push receiver anew, which drops a message sent before.
        _app.waitForAnswers();
    }

    @Test
    public void pushByTitle() {
        // Each start reads the saved set again, so the choices build on one another.
        choose(openPushSettings(_app.launch(NextGenKioskMainActivity.class)), "The Harbor Weekly", "harbor");
        // A second title, chosen at the next start, joins the first.
        choose(openPushSettings(_app.restart(NextGenKioskMainActivity.class)), "Mountain Trails", "trails");
        // A third start, with nothing chosen, must show both titles still on.
        View screen = openPushSettings(_app.restart(NextGenKioskMainActivity.class)).getWindow().getDecorView();
        _app.waitFor(() -> checked(screen, "The Harbor Weekly") && checked(screen, "Mountain Trails"));
    }

    /** Once push is on for a title, a push message the app gets is shown once, not once per switch turned on. */
    @Test
    public void pushForATitleIsShownOnce() {
        NextGenPushSettingsActivity push = openPushSettings(_app.launch(NextGenKioskMainActivity.class));
        choose(push, "The Harbor Weekly", "harbor");
        // The aps value is passed as JSON text.
        receive("{\"alert\":\"Storm season.\"}");
        // Waits for the first displayed notification in that stack, then requires exactly one.
        _app.waitFor(() -> NotificationStackWrapper.loadDisplayedNotifications(push, 11721611).size() > 0);
        assertEquals(1, NotificationStackWrapper.loadDisplayedNotifications(push, 11721611).size());
    }

    /** An alert and then news of an issue are shown as two notifications: a tap on the alert clears the alerts, not the news. */
    @Test
    public void aTapOnTheOlderOfTwoPushNotificationsClearsItsOwnStack() throws Exception {
        NextGenPushSettingsActivity push = openPushSettings(_app.launch(NextGenKioskMainActivity.class));
        choose(push, "The Harbor Weekly", "harbor");
        receive("{\"alert\":\"Storm season.\"}");
        // The second message adds content-available, and the wait below expects it in the other
        // stack.
        receive("{\"alert\":\"A new issue is out.\",\"content-available\":true}");
        _app.waitFor(() -> NotificationStackWrapper.loadDisplayedNotifications(push, 11721611).size() > 0
                && NotificationStackWrapper.loadDisplayedNotifications(push, 11721612).size() > 0);
        NotificationManager notifications = (NotificationManager) push.getSystemService(Context.NOTIFICATION_SERVICE);
        // The tap sends the notification's content intent to the app's receiver.
        Intent tapped = shadowOf(shadowOf(notifications).getNotification(11721611).contentIntent).getSavedIntent();
        // The intent saved in the notification's content intent is handed straight to a new
        // receiver instance.
        new NotificationStackWrapper().onReceive(push, tapped);
        // The tapped stack must be empty while the other keeps its one notification.
        assertEquals(0, NotificationStackWrapper.loadDisplayedNotifications(push, 11721611).size());
        assertEquals(1, NotificationStackWrapper.loadDisplayedNotifications(push, 11721612).size());
    }

    private static void receive(String aps) {
        // The payload goes into the message's data under the aps key. Each call sets up a new
        // service instance and passes it the message.
        Map<String, String> data = new HashMap<>();
        data.put("aps", aps);
        Robolectric.setupService(KioskFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage.Builder("kiosk@fcm.googleapis.com").setData(data).build());
    }

    /** Whether the title's row on the push settings screen is on. */
    private static boolean checked(View screen, String title) {
        // False when the row is not there, so it can be polled before the list fills.
        return row(screen, title) != null && ((CompoundButton) row(screen, title).findViewById(R.id.title_push_control)).isChecked();
    }

    /** Offline from the start, the push settings say that the titles can't be got, and the general switch still answers. */
    @Test
    public void offlinePushSettingsSaySoAndKeepTheGeneralSwitch() throws Exception {
        // With no active network and the server stopped, the app is offline from launch.
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        AppUnderTest.stopServer();
        try {
            NextGenPushSettingsActivity push = openPushSettings(_app.launch(NextGenKioskMainActivity.class));
            NextGenPushSettingsItemView general = (NextGenPushSettingsItemView) push.findViewById(R.id.gnl_push_settings_view);
            String none = push.getString(R.string.afsmt_empty_content_caused_by_connection);
            // The connection error message must appear once the general switch has loaded.
            _app.waitFor(() -> general.getTitleLabel().getText().length() > 0 && AppUnderTest.texts(push.getWindow().getDecorView()).contains(none));
            CompoundButton on = (CompoundButton) general.findViewById(R.id.title_push_control);
            boolean before = on.isChecked();
            // The general switch must still toggle, and the message must stay shown afterwards.
            on.performClick();
            _app.waitFor(() -> on.isChecked() != before && AppUnderTest.texts(push.getWindow().getDecorView()).contains(none));
        } finally {
            // Starts the shared server again even when this test fails, so later tests have it.
            AppUnderTest.startServer();
        }
    }
}

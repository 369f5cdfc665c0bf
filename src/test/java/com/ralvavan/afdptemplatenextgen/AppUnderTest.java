package com.ralvavan.afdptemplatenextgen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskSplashscreenActivity;
import com.ralvavan.backend.KioskServer;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskwidgets.push.PushController;
import com.ralvavan.dp.reader.engine.search.CentralizedIndexDB;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * The app as a user starts it under Robolectric: the server stand-in, the launcher from its MAIN
 * intent, and each activity the app starts built from the intent it sent.
 */
public final class AppUnderTest {

    /**
     * stopServer needs a prior startServer in the same class.
     */
    private static KioskServer sServer;

    private final List<ActivityController<? extends Activity>> _activities = new ArrayList<>();

    /** The app's Application fields as its onCreate left them, which a new process starts from. */
    private final Map<Field, Object> _created = new HashMap<>();

    /** Starts the server stand-in at the certificate's address (one per test class). */
    public static KioskServer startServer() throws Exception {
        sServer = KioskServer.start(8642);
        return sServer;
    }

    public static void stopServer() {
        sServer.stop();
    }

    /** A device with an ANDROID_ID, Google Play's billing bound to its unpaid stand-in, no session yet. */
    public AppUnderTest() {
        Application app = RuntimeEnvironment.getApplication();
        // Each test is a new process: no kiosk controller nor search index yet, as at a cold start.
        ReflectionHelpers.setStaticField(KioskKitController.class, "_instance", null);
        ReflectionHelpers.setStaticField(CentralizedIndexDB.class, "_instance", null);
        // Only the app's own classes are walked, stopping before Application. Static fields belong
        // to classes, so they are skipped. This runs before launch, capturing the state the app's
        // onCreate left.
        for (Class<?> type = app.getClass(); type != Application.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    try {
                        _created.put(field, field.get(app));
                    } catch (IllegalAccessException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        // Code reading the device id gets the same fixed value in every test.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // The package manager must list the service and its action for a bind intent to resolve.
        // The shadow app then hands back this binder on bind.
        ComponentName play = new ComponentName("com.android.vending", InAppBillingService.class.getName());
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(play);
        shadowOf(app.getPackageManager()).addIntentFilterForService(play, new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
        shadowOf(app).setComponentNameAndServiceForBindService(play, Robolectric.setupService(InAppBillingService.class).onBind(new Intent()));
        // With no session, the first launch signs in as a fresh start would.
        ConnectionHelper.getInstance(app).getSessionManager().invalidateSession();
    }

    /** Starts the launcher as the home screen does and follows the app until it shows the given activity. */
    public <T extends Activity> T launch(Class<T> screen) {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), NextGenKioskSplashscreenActivity.class);
        return start(main, screen);
    }

    /** Ends the app's process (close) and starts it again from the launcher, up to the given activity. */
    public <T extends Activity> T restart(Class<T> screen) {
        // close restores the Application fields and drops the singletons. The closed controllers
        // are then dropped from the list.
        close();
        _activities.clear();
        // The new process reads the preferences from their files, and its onCreate builds a new controller factory.
        ShadowContextImpl.reset();
        ReflectionHelpers.setField(RuntimeEnvironment.getApplication(), "_kioskControllerFactory", null);
        ((NextGenApplication) RuntimeEnvironment.getApplication()).setControllerFactory();
        return launch(screen);
    }

    /**
     * Sends the intent as the system does (an intent without a class goes to the activity whose
     * manifest filter takes it) and follows the app until it shows the given activity.
     */
    public <T extends Activity> T start(Intent intent, Class<T> screen) {
        if (intent.getComponent() == null) {
            ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            assertTrue("no activity takes " + intent, target != null);
            intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        }
        open(intent);
        return follow(screen);
    }

    /** Builds the activities the app starts, until the newest is of the given class. */
    public <T extends Activity> T follow(Class<T> screen) {
        // Each pass opens at most one started intent, with the looper run in between, so a chain
        // such as splash then main advances one step per pass. Stopping as soon as the class is on
        // top leaves later intents queued.
        waitFor(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                open(next);
            }
            return screen.isInstance(top());
        });
        return screen.cast(top());
    }

    private void open(Intent intent) {
        try {
            // The intent must name its class: start fills it in, and intents the app starts are
            // used as sent.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // A single-top intent for the activity on top reaches it again (onNewIntent).
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && type.isInstance(top())) {
                // Finds the top activity's controller to deliver newIntent. If none matches, a new
                // instance is built below.
                for (ActivityController<? extends Activity> shown : _activities) {
                    if (shown.get() == top()) {
                        shown.newIntent(intent);
                        return;
                    }
                }
            }
            // setup runs the activity to resumed and visible. The one below stays resumed unless
            // cover is called.
            _activities.add(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Pauses and stops the activity, as the system does once another covers it (one opened here leaves it resumed). */
    public void cover(Activity below) {
        for (ActivityController<? extends Activity> shown : _activities) {
            if (shown.get() == below) {
                shown.pause().stop();
            }
        }
    }

    /** The activity the user sees: the newest one not finished. */
    public Activity top() {
        // Finishing activities are skipped, so after finish() the one below counts as top even
        // before it is destroyed.
        for (int i = _activities.size() - 1; i >= 0; i--) {
            if (!_activities.get(i).get().isFinishing()) {
                return _activities.get(i).get();
            }
        }
        return null;
    }

    /** Runs the main thread, drawing the screen as a device does, until the condition holds (20 s at most). */
    public void waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock. Each pass advances the looper clock 20 ms and sleeps at
        // least 5 ms, so at most about 4000 passes run, up to about 80 s of looper time.
        long end = System.currentTimeMillis() + 20000;
        // The condition is checked before anything runs, so one that already holds returns at once
        // without idling the looper.
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            destroyFinished();
            Activity top = top();
            if (top != null) {
                View screen = top.getWindow().getDecorView();
                // Bitmap.createBitmap rejects a zero width or height, so a screen not yet laid out
                // is not drawn.
                if (screen.getWidth() > 0 && screen.getHeight() > 0) {
                    screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
                }
            }
            try {
                // Gives other threads real time to make progress between passes.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main thread until every request the app sent has been answered and handed on. */
    public void waitForAnswers() {
        Set<?> current = ReflectionHelpers.getField(ReflectionHelpers.getField(ConnectionManager.getInstance(RuntimeEnvironment.getApplication()), "_requestQueue"), "mCurrentRequests");
        waitFor(() -> {
            // Locking the set keeps the check consistent while other threads change it.
            synchronized (current) {
                return current.isEmpty();
            }
        });
    }

    /** Destroys the activities that finished, as the system does at once. */
    private void destroyFinished() {
        for (ActivityController<? extends Activity> shown : _activities) {
            if (shown.get().isFinishing() && !shown.get().isDestroyed()) {
                shown.close();
            }
        }
    }

    /** The texts shown on the screen, in view order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // An INVISIBLE or GONE view hides its whole subtree. Empty texts are left out.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Ends the session with the class's server, closes the activities (their fragments let go of
     * the app's listeners) and ends the "process": the next start (a restart or the next test's)
     * is without this one's connection, kiosk and push controllers and the factories its start set.
     */
    public void close() {
        // Finished ones go first, then the rest newest first, as a stack is torn down from the
        // top.
        destroyFinished();
        for (int i = _activities.size() - 1; i >= 0; i--) {
            if (!_activities.get(i).get().isDestroyed()) {
                _activities.get(i).close();
            }
        }
        // Lets work posted during teardown run while the singletons still exist.
        shadowOf(Looper.getMainLooper()).idle();
        // This must come before _instance is nulled below, or getInstance would build a new helper
        // just to invalidate it.
        ConnectionHelper.getInstance(RuntimeEnvironment.getApplication()).getSessionManager().invalidateSession();
        // The account session's expiry timer ends with the process.
        ConnectionHelper.getInstance(RuntimeEnvironment.getApplication()).getApplicationData().getSessionData().cancelTimer();
        for (Class<?> singleton : new Class<?>[] {KioskKitController.class, ConnectionHelper.class, ConnectionManager.class, PushController.class, CentralizedIndexDB.class}) {
            ReflectionHelpers.setStaticField(singleton, "_instance", null);
        }
        // The factories the app's start set on its Application go with the process.
        for (Map.Entry<Field, Object> field : _created.entrySet()) {
            // Fields are set through their declaring class because a name may repeat in a
            // superclass. Values were stored by reference, so an object changed in place is not
            // rolled back.
            ReflectionHelpers.setField(field.getKey().getDeclaringClass(), RuntimeEnvironment.getApplication(), field.getKey().getName(), field.getValue());
        }
    }
}

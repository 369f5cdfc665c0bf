package com.ralvavan.dp.kioskwidgets.utils;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskwidgets.initialize.KioskKitInitializedController;
import com.ralvavan.dp.kioskwidgets.initialize.KioskKitInitializedListener;
import com.ralvavan.dp.kioskwidgets.monitoring.packet.RequestMonitor;
import com.ralvavan.kiosk.R;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.SafeHandler;

/**
 * Splashscreen shown while the KioskKit is initializing.
 * The main activity is started:
 * <ul>
 *  <li>
 *      when a check scheduled with {@link #startCheckDelayed(long)} or
 *      {@link #startCheckImmediately()} runs
 *  </li>
 *  <li>
 *      on {@link KioskKitInitializedListener} callback
 *  </li>
 * </ul>
 */
public abstract class SplashscreenActivity extends Activity implements KioskKitInitializedListener {

    // ------------------------------------------------------------------------
    //
    // Members
    //
    // ------------------------------------------------------------------------

    /**
     * Time when this view has been created
     */
    protected long _timeStarted;

    /**
     * If the Force Start mechanism has been called
     */
    protected boolean _forceStartCalled;

    /**
     * Implementation of {@link Runnable} used to check if we can launch the
     * main activity
     */
    private Runnable _checkRunnable = new Runnable() {

        @Override
        public void run() {
            checkCanStart();
        }

    };
    /**
     * @see #onCreateView()
     */
    private FrameLayout _rootLayout;

    protected KioskKitInitializedController _kioskKitInitializedController;

    // ------------------------------------------------------------------------
    //
    // Methods
    //
    // ------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uptime is used as the reference for getTimeElapsed(), which keeps the minimum display
        // delay in forceStart() measured on the same clock.
        _timeStarted = SystemClock.uptimeMillis();

        _forceStartCalled = false;


        // The UI must exist before any check is scheduled, because the start checks post their
        // work on _rootLayout.
        buildUI();

        intialized();
    }

    protected void intialized() {

        _kioskKitInitializedController = KioskKitInitializedController.getInstance(this);
        // This anonymous listener is replaced at once by the call below, so only the activity's
        // own callbacks stay registered; both carry the same start rules.
        _kioskKitInitializedController.setKioskKitInitializedListener(new KioskKitInitializedListener() {
            @Override
            public void onKioskKitInitialized(boolean allDownloadsIsFinished) {
                // Once the controller is ready, the main activity is started after a fixed 5000 ms
                // fallback unless another path has already started it.
                if(_kioskKitInitializedController.isReady()) {
                    Handler handler=new Handler();
                    handler.postDelayed(new Runnable(){
                        public void run(){
                            if(!_forceStartCalled)
                                forceStart();
                        }
                    }, 5000);
                }
            }

            @Override
            public void onErrorKioskKitInitializedHappened(ConnectionError connectionError) {
                // A demo-mode error shows its message and still starts the app, 4000 ms later, so
                // the dialog can be read before the splash goes away.
                if (connectionError.getType() == ConnectionError.ConnectionErrorType.DemoEnable) {
                    showDialogError(connectionError.getMessage(), null);

                    if(!_forceStartCalled){
                        // The flag is set before the delayed start, so later callbacks cannot
                        // start a second launch in the meantime.
                        _forceStartCalled = true;
                        Handler handler=new Handler();
                        handler.postDelayed(new Runnable(){
                            public void run(){
                                forceStart();
                            }
                        }, 4000);
                    }

                } else {
                    if(!_forceStartCalled)
                        forceStart();
                }
            }

            @Override
            public void onUpdateSucceed() {
                if(!_forceStartCalled)
                    forceStart();
            }
        });
        // This replaces the listener set just above; the activity's own callbacks are the ones
        // that run.
        _kioskKitInitializedController.setKioskKitInitializedListener(this);

        // Request monitoring is tied to the same controller that drives the splashscreen.
        RequestMonitor.initWhenKioskControllerIsReady(_kioskKitInitializedController.getKioskKitController());
    }

    /**
     * Builds the UI
     */
    protected void buildUI() {

        // Root Layout
        _rootLayout = new FrameLayout(this);
        // The params type only matters to the parent; what counts here is that the root fills the
        // window.
        _rootLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        View backgroundView = onCreateView();
        _rootLayout.addView(backgroundView);

        setContentView(_rootLayout);
    }

    /**
     * @return Time in milliseconds since startup
     */
    public long getTimeElapsed() {
        long timeEnded = SystemClock.uptimeMillis();
        return (timeEnded - _timeStarted);
    }

    /**
     * Check if we can now launch the main activity; currently it always
     * starts it.
     */
    protected boolean checkCanStart() {

        // There is no readiness condition yet, so any scheduled check starts the main activity
        // straight away.
        forceStart();

        return true;
    }

    /**
     * Start the main activity independently of the current state of
     * {@link #checkCanStart()} method
     */
    protected void forceStart() {

        // Set first so every guarded callback and fallback timer that fires later does nothing.
        _forceStartCalled = true;

        // Detaching the listener stops controller callbacks from calling forceStart() again after
        // this point.
        _kioskKitInitializedController.setKioskKitInitializedListener(null);

        // Remove any pending start check
        removeStartCheck();

        // We wait from X ms to be sure to enough time to cross to the main
        // activity without quick flash
        int delay = 0;
        // Keeps the splash visible for at least this many ms in total; for example, with a minimum
        // of 2000 ms and 1500 ms already elapsed, the start is posted 500 ms later, and with 2500
        // ms elapsed it is posted with no delay.
        int minDelay = getResources().getInteger(R.integer.splashscreen_minimum_delay);
        if (getTimeElapsed() < minDelay) {
            delay = (int) (minDelay - getTimeElapsed());
        }

        // The delayed start is posted on the handler from SafeHandler rather than a plain Handler.
        Handler handler = SafeHandler.getInstance().createHandler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startMainActivity();
            }
        }, delay);

    }


    /**
     * Create a view which will be added into {@link #_rootLayout} in the
     * {@link SplashscreenActivity}.
     * <p/>
     * This view takes all the space of the {@link FrameLayout}.
     *
     * @return (not null) a View
     */
    protected abstract View onCreateView();

    /**
     * When the specified time has elapsed, or the Force Start mechanism has
     * been called, it needs to start the main activity
     */
    protected abstract void startMainActivity();

    protected void showDialogError(String msgError, Runnable runnable) {
        DialogUtils.showSimpleDialog(this, 0, "", msgError, runnable);
    }

    // ------------------------------------------------------------------------
    //
    // Methods
    //
    // ------------------------------------------------------------------------

    /**
     * Start checking now if KK is ready to start.
     * <p/>
     * Calls {@link Runnable#run()} on the calling thread.
     */
    public void startCheckImmediately() {
        // Any pending delayed check is dropped first, so the check does not run twice.
        _rootLayout.removeCallbacks(_checkRunnable);
        _checkRunnable.run();
    }

    /**
     * Start checking if KK in order to start after a specified delay.
     *
     * @param delayMillis - The delay (in milliseconds) until the Runnable
     *                    will be executed.
     */
    public void startCheckDelayed(long delayMillis) {
        // Rescheduling replaces the earlier delay, so only one pending check exists at a time.
        _rootLayout.removeCallbacks(_checkRunnable);
        _rootLayout.postDelayed(_checkRunnable, delayMillis);
    }

    /**
     * Remove all window checking
     */
    public void removeStartCheck() {
        _rootLayout.removeCallbacks(_checkRunnable);
    }

    // ------------------------------------------------------------------------
    //
    // Override Methods
    //
    // ------------------------------------------------------------------------

    @Override
    protected void onStart() {
        super.onStart();
        // The controller follows the activity lifecycle, so it needs these forwarded calls
        // alongside the callbacks.
        _kioskKitInitializedController.onStart();
    }


    @Override
    protected void onResume() {
        _kioskKitInitializedController.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        _kioskKitInitializedController.onPause();
        super.onPause();
    }



    @Override
    public void onKioskKitInitialized(boolean successDownloadAllData) {
        // Same 5000 ms fallback as the listener in intialized(); the guard inside the runnable
        // skips it if a start has already happened.
        if(_kioskKitInitializedController.isReady()) {
            Handler handler=new Handler();
            handler.postDelayed(new Runnable(){
                public void run(){
                    if(!_forceStartCalled)
                        forceStart();
                }
            }, 5000);
        }
    }

    @Override
    public void onErrorKioskKitInitializedHappened(ConnectionError connectionError) {
        // A demo-mode error still leads to a start: the dialog shows and the launch follows 4000
        // ms later; any other error starts the app at once.
        if (connectionError.getType() == ConnectionError.ConnectionErrorType.DemoEnable) {
            showDialogError(connectionError.getMessage(), null);

            if(!_forceStartCalled){
                // Setting the flag before the delay blocks onUpdateSucceed and the other guarded
                // paths during the 4000 ms wait.
                _forceStartCalled = true;
                Handler handler=new Handler();
                handler.postDelayed(new Runnable(){
                    public void run(){
                        forceStart();
                    }
                }, 4000);
            }

        } else {
            if(!_forceStartCalled)
                forceStart();
        }
    }

    @Override
    public void onUpdateSucceed() {
        // A successful update starts the app unless a start is already under way.
        if(!_forceStartCalled)
            forceStart();
    }

    public boolean isForceStartCalled() {
        return _forceStartCalled;
    }
}

/*
 * Turns KioskKitController state and events into KioskKitInitializedListener callbacks so that a
 * screen can tell whether kiosk content is ready. onResume registers the controller listeners and
 * starts kioskKitInitialized, which sets _isReady from the title or issue list and waits for the
 * asynchronous isInitialized answer. That answer goes to setInitialized, which calls
 * initConnection and then tells the listener. initConnection either checks the content again and
 * reports an empty list as an error, or starts a connection. onPause removes the listeners.
 */
package com.ralvavan.dp.kioskwidgets.initialize;

import android.content.Context;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.error.ConnectionErrorFactory;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitControllerListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitTitlesListener;
import com.ralvavan.dp.kioskkit.listener.OnKioskKitInitializedListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskController;

import java.util.List;

public class KioskKitInitializedController extends KioskController {

    /**
     * Created once and kept, so that removeKioskKitListeners can remove the same instance that was
     * added.
     */
    protected KioskKitControllerListener _kioskKitControllerListener = null;
    protected KioskKitTitlesListener _kioskKitTitlesListener = null;

    /**
     * getInstance replaces this instance when it no longer has a context.
     */
    protected static KioskKitInitializedController _instance;
    protected KioskKitInitializedListener _kioskKitInitializedListener;

    /**
     * True only when the list that the mode checks (titles or all issues) is not empty.
     */
    protected boolean _isReady;
    /**
     * Cleared when a check starts and set once the asynchronous isInitialized answer comes back.
     */
    protected boolean _isInitialized;

    public static KioskKitInitializedController getInstance(Context c) {
        if (_instance == null || !_instance.hasContext())
            _instance = new KioskKitInitializedController(c);
        return _instance;
    }

    protected KioskKitInitializedController(Context context) {
        super(context);
    }

    /**
     * Handled by {@link #setInitialized(boolean)}
     */
    public void kioskKitInitialized() {
        // The flag is reset before the asynchronous check, so it stays false until setInitialized
        // runs.
        _isInitialized = false;
        // In titles mode readiness depends on titles; otherwise it depends on all issues.
        if (KioskKitController.UPDATED_ONLY_TITLES) {
            List<Title> titles = _kkController.getTitles();
            if (titles.size() != 0)
                _isReady = true;
            else
                _isReady = false;
        } else {
            List<Issue> issues = _kkController.getAllIssues();
            if (issues.size() != 0)
                _isReady = true;
            else
                _isReady = false;
        }
        initKioskKitListeners();
        // The answer comes later through this callback and is passed to setInitialized.
        _kkController.isInitialized(new OnKioskKitInitializedListener() {

            @Override
            public void onKioskKitInitialized(boolean isInitialized) {
                setInitialized(isInitialized);
            }
        });
    }

    public void initKioskKitListeners() {
        // Reused across calls, so the same object is added and then removed.
        if (_kioskKitControllerListener == null) {
            _kioskKitControllerListener = new KioskKitControllerListener() {

                @Override
                public void onLoginFailed(KioskKitController controller, ConnectionError error) {
                    performErrorKioskKitHappened(error);
                }

                @Override
                public void onLoginCompleted(KioskKitController controller) {
                }

                @Override
                public void canRemoveDataForIssue(List<Issue> issues) {
                }

                @Override
                public void onError(KioskKitController kioskKitController, ConnectionError error) {
                    // A cancel by the user is not reported as an error.
                    if (error.getType() != ConnectionError.ConnectionErrorType.UserCancelNoError)
                        performErrorKioskKitHappened(error);
                }

                @Override
                public void onIssueListUpdated(KioskKitController kioskKitController) {
                    // An issue-list update is reported as a successful update.
                    performUpdateSucceed();
                }

                @Override
                public void onIssueContentUpdated(KioskKitController kioskKitController, Issue issue) {
                }
            };
        }
        // Registration happens on every call, even when the listener already existed.
        _kkController.addKioskKitControllerListener(_kioskKitControllerListener);

        // The titles listener is created and registered only in titles mode, matching the check in
        // removeKioskKitListeners.
        if (KioskKitController.UPDATED_ONLY_TITLES) {
            if (_kioskKitTitlesListener == null) {
                _kioskKitTitlesListener = new KioskKitTitlesListener() {

                    @Override
                    public void onTitlesUpdated(KioskKitController controller) {
                        performUpdateSucceed();
                    }
                };
            }

            _kkController.addKioskKitTitlesListener(_kioskKitTitlesListener);
        }
    }

    public void removeKioskKitListeners() {
        _kkController.removeKioskKitControllerListener(_kioskKitControllerListener);

        if (KioskKitController.UPDATED_ONLY_TITLES) {
            _kkController.removeKioskKitTitlesListener(_kioskKitTitlesListener);
        }
    }

    /**
     * Holds the value from the last kioskKitInitialized or initConnection call.
     */
    public boolean isReady() {
        return _isReady;
    }

    public void setKioskKitInitializedListener(KioskKitInitializedListener listener) {
        _kioskKitInitializedListener = listener;
    }

    /**
     * Handle the {@link #kioskKitInitialized()} event
     *
     * @param isInitialized {@link KioskKitController#isInitialized(OnKioskKitInitializedListener)}
     */
    protected void setInitialized(boolean isInitialized) {
        // Runs first, so _isReady is already updated when the listener is told.
        initConnection();

        _isInitialized = true;
        if (_kioskKitInitializedListener != null)
            _kioskKitInitializedListener.onKioskKitInitialized(isInitialized);
    }

    public void initConnection() {
        // When connected, the content is checked; when not, a connection is started and _isReady
        // stays as it was.
        if (_kkController != null && _kkController.isConnected()) {

            if (!KioskKitController.UPDATED_ONLY_TITLES) {

                List<Issue> issues = _kkController.getAllIssues();
                // An empty issue list makes the kiosk not ready and is reported as a
                // NoIssuesError.
                if (issues.size() == 0) {
                    _isReady = false;
                    performErrorKioskKitHappened(ConnectionErrorFactory.getInstance(_context).getError(ConnectionError.ConnectionErrorType.NoIssuesError));
                } else
                    _isReady = true;


            } else {
                List<Title> titles = _kkController.getTitles();
                // An empty title list makes the kiosk not ready and is reported as a
                // NoTitlesError.
                if (titles.size() == 0) {

                    _isReady = false;
                    performErrorKioskKitHappened(ConnectionErrorFactory.getInstance(_context).getError(ConnectionError.ConnectionErrorType.NoTitlesError));

                } else
                    _isReady = true;
            }

        } else if (_kkController != null) {
            // Only starts the connection; this method does not wait for the result.
            _kkController.connect();
        }
    }

    /**
     * Does nothing when no listener is set.
     */
    private void performErrorKioskKitHappened(ConnectionError error) {
        if (_kioskKitInitializedListener != null)
            _kioskKitInitializedListener.onErrorKioskKitInitializedHappened(error);
    }

    protected void performUpdateSucceed() {
        if (_kioskKitInitializedListener != null)
            _kioskKitInitializedListener.onUpdateSucceed();
    }

    // GESTION DU CYCLE DE VIE

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
        // Listeners are registered before the check, so update events during initialization are
        // caught.
        initKioskKitListeners();
        kioskKitInitialized();
    }

    @Override
    public void onPause() {
        // Removing the listeners here stops callbacks while the screen is paused.
        removeKioskKitListeners();
    }

    @Override
    public void onStop() {
    }

}

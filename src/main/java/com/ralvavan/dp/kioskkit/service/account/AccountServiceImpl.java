/*
 * Exposes account operations by delegating to the KioskKitController singleton and turning its
 * broadcast events into per-call callbacks. Each asynchronous operation registers a one-shot
 * KioskKitConnectionListenerAbs subclass on the controller and then starts the request. When the
 * matching event arrives, the listener unregisters itself, adjusts session state where needed, and
 * passes the error to the caller's listener if one was given. Rights updates instead run as a
 * Scheduler job keyed by a task id built from the encrypted user id. The getters read the
 * controller's user, account and identity provider data directly.
 */
package com.ralvavan.dp.kioskkit.service.account;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.listener.OnConnectionEstablishedListener;
import com.ralvavan.dp.connection.listener.account.LookUpUserListener;
import com.ralvavan.dp.connection.listener.account.OnAccountCreationListener;
import com.ralvavan.dp.connection.listener.account.OnAccountLinkedListener;
import com.ralvavan.dp.connection.listener.account.OnAccountUnlinkedListener;
import com.ralvavan.dp.connection.model.Account;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitConnectionListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitUpdateUserRightsListener;
import com.ralvavan.dp.kioskkit.listener.sso.KioskKitRequireSamlAuthenticationListener;
import com.ralvavan.dp.kioskkit.service.Scheduler;
import com.ralvavan.dp.kioskkit.service.account.interfaces.AccountServiceInterface;
import com.ralvavan.dp.kioskkit.service.account.listener.AccountDataForSamlAuthenticationListener;
import com.ralvavan.dp.kioskkit.service.account.listener.AccountServiceConnectListener;
import com.ralvavan.utils.StringUtils;

import java.util.List;
import java.util.Map;
import java.util.Objects;

public class AccountServiceImpl implements AccountServiceInterface {

    ////////////////
    // VARIABLES //
    ///////////////
    Scheduler<Callback<Void>, List<Void>> _updateRightsScheduler = new Scheduler<>();

    private final KioskKitController _kkController;

    private Context _context;


    ///////////////
    // METHODS ///
    //////////////


    public AccountServiceImpl(Context context) {
        _context = context;
        // Every listener below is added to and removed from this single controller instance, so
        // the listeners of all callers share one event stream.
        _kkController = KioskKitController.getInstance(context);
    }

    @Override
    public void linkDeviceWithUser(String email, String password, OnAccountLinkedListener accountLinkedListener) {
        // Defaults the connection type to AvePublishingType, the same default that
        // lookUpUserAccount uses.
        linkDeviceWithUser(email, password, Account.ConnectionType.AvePublishingType, accountLinkedListener);
    }

    @Override
    public void linkDeviceWithUser(String email, String password, Account.ConnectionType connectionType, final OnAccountLinkedListener accountLinkedListener) {

        // Only onAccountLinked is overridden; every other controller event lands in the empty
        // defaults of KioskKitConnectionListenerAbs and is ignored.
        KioskKitConnectionListener accountLinkedListen = new KioskKitConnectionListenerAbs() {

            @Override
            public void onAccountLinked(KioskKitController controller, String linkedLogin, ConnectionError error) {
                super.onAccountLinked(controller, linkedLogin, error);
                // Unregistering on the first link event makes the listener one-shot; left
                // registered, it would forward later link events, including those of other calls,
                // to this caller again.
                _kkController.removeKioskKitConnectionListener(this);
                if (accountLinkedListener != null) {
                    accountLinkedListener.onAccountLinked(error);
                }
            }
        };

        // The listener is added before the request starts, so an event the controller raises while
        // handling linkDeviceWithUser is not missed.
        _kkController.addKioskKitConnectionListener(accountLinkedListen);
        _kkController.linkDeviceWithUser(email, password, connectionType);
    }

    @Override
    public void linkDeviceWithUserForSamlConnection(String samlResponse, final OnAccountLinkedListener accountLinkedListener) {

        KioskKitConnectionListener accountLinkedListen = new KioskKitConnectionListenerAbs() {

            @Override
            public void onAccountLinked(KioskKitController controller, String linkedLogin, ConnectionError error) {
                super.onAccountLinked(controller, linkedLogin, error);
                _kkController.removeKioskKitConnectionListener(this);

                // start a new session if KioskKitSession is active
                if (_kkController.getSessionData() != null) {
                    // Runs whether or not error reports a failure, restarting the session clock at
                    // the current time.
                    _kkController.getSessionData().setStartTime(System.currentTimeMillis(), _context);
                }

                if (accountLinkedListener != null) {
                    accountLinkedListener.onAccountLinked(error);
                }
            }
        };

        _kkController.addKioskKitConnectionListener(accountLinkedListen);
        _kkController.linkDeviceWithUserForSamlConnection(samlResponse);
    }

    @Override
    public void createAccount(String email, String password, final OnAccountCreationListener onAccountCreationListener) {

        KioskKitConnectionListener kkConnectionListener = new KioskKitConnectionListenerAbs() {
            @Override
            public void onAccountCreated(KioskKitController controller, ConnectionError error) {
                super.onAccountCreated(controller, error);

                _kkController.removeKioskKitConnectionListener(this);
                if (onAccountCreationListener != null) {
                    onAccountCreationListener.onAccountCreationFinished(error);
                }
            }
        };

        _kkController.addKioskKitConnectionListener(kkConnectionListener);
        _kkController.createUserAccount(email, password, false);
    }

    @Override
    public void lookUpUserAccount(String email, LookUpUserListener lookUpAccountListener) {
        lookUpUserAccount(email, Account.ConnectionType.AvePublishingType, lookUpAccountListener);
    }

    @Override
    public void lookUpUserAccount(String email, Account.ConnectionType connectionType, final LookUpUserListener lookUpAccountListener) {


        KioskKitConnectionListener kkConnectionListener = new KioskKitConnectionListenerAbs() {
            @Override
            public void onAccountFounded(KioskKitController controller, boolean founded, ConnectionError error) {
                super.onAccountFounded(controller, founded);

                _kkController.removeKioskKitConnectionListener(this);
                if (lookUpAccountListener != null) {
                    // Passes the found flag and the error through unchanged.
                    lookUpAccountListener.onLookUpUserFinished(founded, error);
                }
            }
        };

        _kkController.addKioskKitConnectionListener(kkConnectionListener);
        _kkController.lookUpUserAccount(email, connectionType);
    }

    @Override
    public void unlinkDeviceWithUser(final OnAccountUnlinkedListener onAccountUnlinkedListener) {
        KioskKitConnectionListener accountLinkedListen = new KioskKitConnectionListenerAbs() {
            @Override
            public void onAccountUnlinked(KioskKitController controller, ConnectionError error) {
                super.onAccountUnlinked(controller, error);

                _kkController.removeKioskKitConnectionListener(this);
                // stop the session if KioskKitSession is active
                if (_kkController.getSessionData() != null) {
                    // As in the SAML link case, the session timer is cancelled whenever session
                    // data exists, whatever the error.
                    _kkController.getSessionData().cancelTimer();
                }
                if (onAccountUnlinkedListener != null) {
                    onAccountUnlinkedListener.onAccountUnlinked(error);
                }
            }
        };

        _kkController.addKioskKitConnectionListener(accountLinkedListen);
        _kkController.unlinkDeviceWithUser();

    }

    @Override
    public void updateUserRights(int inputFlags, Callback<Void> callback) {

        // Needs the controller to hold user data with an account, since getCryptedUserId reads
        // both without checks; for an encrypted id of abc the task id is "updateUserRight abc".
        String taskId = getTaskId("updateUserRight", getCryptedUserId());

        // runDB does nothing; the only work is the web service request for delegated rights,
        // whose success flag ends the job and reaches the callback.
        Scheduler<Callback<Void>, List<Void>>.Job updateUserRightswJob = Objects.requireNonNull(_updateRightsScheduler).new Job(taskId, inputFlags) {
            @Override
            public void runDB(int inputFlags) {
            }

            @Override
            public void runWS(final int inputFlags) {

                //Fetch user delegated account rights
                _kkController.requestUpdateUserRights(new KioskKitUpdateUserRightsListener() {
                    @Override
                    public void onUserRightsUpdated(boolean success) {
                        // The job's output is null; a true flag maps to NO_ERROR and a false one
                        // to an ActionFailedError carrying a fixed message.
                        cacheAndNotify(null, inputFlags, success ? ConnectionError.NO_ERROR
                                : new ConnectionError(ConnectionError.ConnectionErrorType.ActionFailedError, "updateUserRights : rights not updated"));
                    }
                });
            }

            @Override
            public void notifyCB(Callback<Void> callback, List<Void> outputList, int inputFlags, @NonNull ConnectionError error) {
                // The callback gets null data, the original flags and the error; it is
                // dereferenced directly here, so it has to be non-null.
                callback.callback(null, inputFlags, error);
            }
        };

        // The same task id is passed both to the Job and to schedule, and the caller's callback is
        // handed to the scheduler rather than to the job.
        _updateRightsScheduler.schedule(taskId, inputFlags, updateUserRightswJob, callback);

    }

    @Override
    public boolean isLinked() {
        // Stays false when the controller has no user data yet, instead of failing on a null.
        boolean isLinked = false;

        if (_kkController.getUserData() != null) {
            isLinked = _kkController.getUserData().isLinked();
        }

        return isLinked;
    }

    @Override
    public String getUsername() {
        return _kkController.getLinkedLogin();
    }


    @Override
    public String getUserEmail() {
        // Like getCryptedUserId and isSamlConnected, this reads user data and its account without
        // a null check, so it needs a user to be loaded.
        return _kkController.getUserData().getAccount().getMail();
    }

    @Override
    public String getCryptedUserId() {
        return _kkController.getUserData().getAccount().getCryptedMail();
    }

    private String getTaskId(Object... objItems) {

        // Joins any number of parts, separated by single spaces, into one string used as a
        // scheduler key.
        return StringUtils.join(objItems, " ");

    }


    @Override
    public String getSamlEntityId() {
        // Returns null when no identity provider data is held, as the interface documents.
        return _kkController.getIdentityProviderData() != null ? _kkController.getIdentityProviderData().getEntityId() : null;
    }

    @Override
    public boolean isSamlConnected() {
        return _kkController.getUserData().getAccount().isSamlConnected();
    }

    @Override
    public void retrieveDataForSamlAuthentication(String entityId, final AccountDataForSamlAuthenticationListener listener) {
        // No connection listener is registered on the controller here; the form arrives through
        // this dedicated listener, and a null caller listener just drops the result.
        _kkController.requireSamlAuthentication(entityId, new KioskKitRequireSamlAuthenticationListener() {
            @Override
            public void onXhtmlFormReceived(String xhtmlForm, ConnectionError error) {
                if (listener != null) {
                    listener.onDataForSamlAuthenticationReceived(xhtmlForm, error);
                }
            }
        });
    }

    @Override
    public void connect(final AccountServiceConnectListener accountServiceConnectListener) {
        _kkController.connect(new OnConnectionEstablishedListener() {
            @Override
            public void onConnectionEtablished(ConnectionError connectionError) {
                // This call has no null check, so connect requires a non-null listener, unlike the
                // other methods.
                accountServiceConnectListener.onConnect(connectionError);
            }
        });
    }

    @Override
    public boolean isConnected(){
        // Reports the controller's current state without trying to connect.
        return _kkController.isConnected();
    }

    ///////////
    // CLASS //
    ///////////

    public abstract class KioskKitConnectionListenerAbs implements KioskKitConnectionListener {

        public KioskKitConnectionListenerAbs() {
        }

        /**
         * All callbacks are empty, so each anonymous subclass above overrides only the event it
         * waits for.
         */
        @Override
        public void onAccountLinked(KioskKitController controller, String linkedLogin, ConnectionError error) {}

        @Override
        public void onAccountUnlinked(KioskKitController controller, ConnectionError error) {}

        @Override
        public void onAccountCreated(KioskKitController controller, ConnectionError error) {}

        @Override
        public void onAccountFounded(KioskKitController controller, boolean success) {}

        /**
         * Two onAccountFounded overloads exist; lookUpUserAccount overrides the one carrying an
         * error and calls the two-argument one as its super.
         */
        @Override
        public void onAccountFounded(KioskKitController controller, boolean success, ConnectionError error) {}

        @Override
        public void onForgottenParswordRequestSent(KioskKitController controller, ConnectionError error) {}

        @Override
        public void onAdvantageNumberTested(KioskKitController controller, ConnectionError error) {}

        @Override
        public void onInformationsGot(KioskKitController controller, ConnectionError error, Map<String, String> params) {}
    }
}

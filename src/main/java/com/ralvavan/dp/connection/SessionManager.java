/*
 * Makes session opening run one attempt at a time. A connect call that arrives while another is
 * running is queued, and gets the same result once that attempt ends. The session token lives in
 * the connection manager's user data. If a token is present, connect fetches application metadata.
 * If not, it logs in as the linked user or with the device id. A bad login for a linked user, or a
 * lost server connection with an existing session, starts a retry instead of reporting.
 * _connecting and _pendingRequests change only under _connectionLock, and callbacks are called
 * outside it.
 */
package com.ralvavan.dp.connection;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;

import java.util.ArrayList;
import java.util.List;

public class SessionManager {

    private final Object _connectionLock = new Object();
    private final ConnectionManager _connectionManager;
    private final SessionRequestManager _sessionRequestManager;
    /**
     * Callbacks that asked to connect while an attempt was running. They are emptied only when an
     * attempt ends without a retry.
     */
    private final List<Callback<Void>> _pendingRequests;

    private boolean _connecting;

    public SessionManager(@NonNull ConnectionManager connectionManager) {
        _connectionManager = connectionManager;
        _sessionRequestManager = new SessionRequestManager(connectionManager);
        _pendingRequests = new ArrayList<>();
    }

    @Nullable
    public String getToken() {
        return _connectionManager.getUserData().getSessionToken();
    }

    public boolean hasSessionOpen() {
        return !TextUtils.isEmpty(_connectionManager.getUserData().getSessionToken());
    }

    public void invalidateSession() {
        // An empty token counts as no session, because hasSessionOpen uses TextUtils.isEmpty.
        _connectionManager.getUserData().setSessionToken("");
        _connectionManager.getUserData().save();
    }

    public boolean isConnecting() {
        return _connecting;
    }

    public void connect(final Callback<Void> callback) {
        // The check and the set happen under one lock, so only one caller goes on to send a
        // request.
        synchronized (_connectionLock) {
            if (isConnecting()) {
                //wait for the request to complete : add callback to pending requests
                _pendingRequests.add(callback);
                return;
            }

            _connecting = true;
        }

        // The session is dropped before the callback runs, so whether one was open is kept here.
        final boolean hadSession = hasSessionOpen();
        Callback<Void> connectionCallback = new Callback<Void>() {
            @Override
            public void callback(@Nullable Void result, int outputFlags, @NonNull ConnectionError error) {

                // A bad login for a linked user resets the user data and connects again with the
                // same callback. _connecting must be cleared first, or the new connect would queue
                // itself. Callbacks still waiting stay queued for the retry.
                if(error.getType() == ConnectionError.ConnectionErrorType.BadLoginError
                        && _connectionManager.getUserData().isLinked()) {
                    _connectionManager.getUserData().reset();
                    synchronized (_connectionLock) {
                        _connecting = false;
                    }
                    connect(callback);
                } else if (error.getType() == ConnectionError.ConnectionErrorType.NoServerConnectionError
                        && hadSession) {
                    //clear the session token before the next retry
                    invalidateSession();
                    synchronized (_connectionLock) {
                        _connecting = false;
                    }
                    connect(callback);
                } else {
                    List<Callback<Void>> _pendingRequestsCopy;
                    synchronized (_connectionLock) {
                        _connecting = false;
                        // The queue is copied and cleared under the lock. Callers that arrive
                        // after this wait for the next attempt, and callbacks run without holding
                        // the lock.
                        _pendingRequestsCopy=new ArrayList<>(_pendingRequests);
                        _pendingRequests.clear();
                    }
                    //call original callback and all pending callbacks
                    callback.callback(result, outputFlags, error);
                    for(Callback<Void> pendingCallback: _pendingRequestsCopy) {
                        pendingCallback.callback(result, outputFlags, error);
                    }
                }
            }
        };

        // A saved token skips login and only fetches application metadata.
        if (!hasSessionOpen()) {
            if (_connectionManager.getUserData().isLinked()) {
                _sessionRequestManager.connectSavedUser(connectionCallback);
            } else {
                _sessionRequestManager.connectWithDeviceId(connectionCallback);
            }
        } else {
            _sessionRequestManager.requestApplicationMetadata(connectionCallback);
        }
    }

    public SessionRequestManager getSessionRequestManager() {
        return _sessionRequestManager;
    }
}

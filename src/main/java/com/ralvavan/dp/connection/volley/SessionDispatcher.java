package com.ralvavan.dp.connection.volley;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyLog;
import com.ralvavan.dp.connection.SessionManager;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.request.CCRequest;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;

/**
 * Dispatches requests to the network queue, opening a session first when required.
 */
public class SessionDispatcher extends Thread {

    /**
     * The queue of requests coming in for triage.
     */
    private final BlockingQueue<Request<?>> _sessionQueue;

    /**
     * The queue of requests going out to the network.
     */
    private final BlockingQueue<Request<?>> _networkQueue;

    /**
     * Queue for requests which have to be delivered after session is open
     */
    private final Queue<CCRequest<?, ?>> _pendingRequests = new LinkedList<>();

    /**
     * Used to tell the dispatcher to die.
     */
    private volatile boolean mQuit = false;

    private static final String TAG = SessionDispatcher.class.getSimpleName();

    private final SessionManager _sessionManager;

    /**
     * isConnecting and _pendingRequests are only touched under sessionLock, because
     * onSessionRequestCompleted runs from the connect callback rather than from this loop.
     */
    private boolean isConnecting = false;
    private final Object sessionLock = new Object();

    /**
     * Creates a new session dispatcher.
     *
     * @param sessionQueue       Queue of incoming requests for triage.
     * @param networkQueue       Queue to post requests that require network.
     * @param sessionManager The Session Manager that will be used to open new sessions.
     */
    public SessionDispatcher(BlockingQueue<Request<?>> sessionQueue,
                             BlockingQueue<Request<?>> networkQueue,
                             SessionManager sessionManager) {
        _sessionQueue = sessionQueue;
        _networkQueue = networkQueue;
        _sessionManager = sessionManager;
    }

    /**
     * Forces this dispatcher to quit immediately.  If any requests are still in
     * the queue, they are not guaranteed to be processed.
     */
    public void quit() {
        mQuit = true;
        interrupt();
    }

    @Override
    public void run() {
        Request<?> request;
        // Runs at background priority so triage does not compete with the UI thread.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        while (true) {
            try {
                // Take a request from the queue.
                request = _sessionQueue.take();
                request.addMarker("session-queue-take");

                // If the request was cancelled already, discard
                if (request.isCanceled()) {
                    // Cancelled requests are forwarded to the network queue with a discard marker
                    // instead of being dropped here.
                    discardRequest(request);
                    continue;
                }

                // Common HTTP request: move it to Network queue
                if (!(request instanceof CCRequest)) {
                    request.addMarker("session-common-request");
                    // put() blocks while a bounded queue is full. An interrupt lands in the catch
                    // below.
                    _networkQueue.put(request);
                    continue;
                }

                CCRequest<?, ?> ccRequest = (CCRequest<?, ?>) request;

                // For requests that need no session, add to the queue and pass to Network
                if (!ccRequest.isSessionRequired()) {
                    request.addMarker("session-not-required");
                    putInNetwork(ccRequest);
                    continue;
                }

                // Session open and active: add to the queue and pass to Network
                if (_sessionManager.hasSessionOpen()) {
                    request.addMarker("session-already-open (" + _sessionManager.getToken() + ")");
                    putInNetwork(ccRequest);
                    continue;
                }

                // Need to open a new session for this request
                synchronized (sessionLock) {
                    // Only the first request that finds no session starts a connect. Later ones
                    // only wait in the pending list until the same callback fires.
                    if (!isConnecting) {
                        isConnecting = true;
                        // Open a New Session
                        _sessionManager.connect(new Callback<Void>() {
                            @Override
                            public void callback(@Nullable Void resultObject, int command, @NonNull ConnectionError error) {
                                onSessionRequestCompleted(error);
                            }
                        });
                    }

                    // Put this request in the pending session queue
                    _pendingRequests.add(ccRequest);
                    request.addMarker("session-postponed");
                }
            } catch (InterruptedException e) {
                // We may have been interrupted because it was time to quit.
                if (mQuit) {
                    // An interrupt without quit() is ignored and the loop keeps taking requests.
                    return;
                }
            }
        }
    }

    /**
     * Executed when a Session Open request is completed and therefore,
     * all pending requests can resume their execution.
     *
     * @param error The Connection Error of the Session Open request
     */
    private void onSessionRequestCompleted(@NonNull ConnectionError error) {
        // If the open session request failed, log it anyway
        if (!ConnectionError.isSuccess(error) && VolleyLog.DEBUG) {
            Log.e(TAG, "Error while opening session: " + error.getType());
        }

        synchronized (sessionLock) {
            // Reset on failure too, so the next request needing a session starts a fresh connect.
            // Pending requests are released even when opening failed.
            isConnecting = false;

            // Send all remaining requests to Network
            for (CCRequest<?, ?> request : _pendingRequests) {
                putPostponedInNetwork(request);
            }

            _pendingRequests.clear();
        }
    }

    private void putInNetwork(CCRequest<?, ?> request) {
        // Data is built only once. A request that already has data, for example one that was
        // postponed, reuses it.
        if (!request.hasDataBuilt()) {
            request.buildData();
        }

        try {
            // If interrupted while waiting for space, the request is not queued.
            _networkQueue.put(request);
        } catch (InterruptedException e) {
            // Quit
        }
    }

    private void putPostponedInNetwork(CCRequest<?, ?> request) {
        // A request cancelled while waiting for the session goes out with the discard marker.
        if (request.isCanceled()) {
            discardRequest(request);
        } else {
            request.addMarker("session-open-completed");
            putInNetwork(request);
        }
    }

    private void discardRequest(Request<?> request) {
        request.addMarker("session-discard-canceled");

        try {
            _networkQueue.put(request);
        } catch (InterruptedException e) {
            // Quit
        }
    }
}

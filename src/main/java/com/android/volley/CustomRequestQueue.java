package com.android.volley;

import com.ralvavan.dp.connection.SessionManager;
import com.ralvavan.dp.connection.volley.SessionDispatcher;

import java.util.concurrent.PriorityBlockingQueue;

/**
 * A RequestQueue with one more stage between the cache and the network: every request bound for
 * the network passes through a {@link SessionDispatcher}, which holds back the app's requests
 * that need a session until the {@link SessionManager} has opened one.
 * <p>
 * Lives in Volley's package to take over the queue's package-private steps (beginRequest,
 * sendRequestOverNetwork).
 */
public class CustomRequestQueue extends RequestQueue {

    private static final int NETWORK_THREAD_POOL_SIZE = 4;

    private final SessionManager _sessionManager;
    private final Network _network;

    private final PriorityBlockingQueue<Request<?>> _cacheQueue = new PriorityBlockingQueue<>();
    private final PriorityBlockingQueue<Request<?>> _sessionQueue = new PriorityBlockingQueue<>();
    private final PriorityBlockingQueue<Request<?>> _networkQueue = new PriorityBlockingQueue<>();

    private CacheDispatcher _cacheDispatcher;
    private SessionDispatcher _sessionDispatcher;
    private final NetworkDispatcher[] _networkDispatchers = new NetworkDispatcher[NETWORK_THREAD_POOL_SIZE];

    public CustomRequestQueue(SessionManager sessionManager, Cache cache, Network network) {
        // The base queue gets the same pool size; this class runs its own dispatchers on its own
        // queues.
        super(cache, network, NETWORK_THREAD_POOL_SIZE);
        _sessionManager = sessionManager;
        _network = network;
    }

    /**
     * Starts the cache dispatcher (its misses go to the session stage), the session dispatcher and
     * the network dispatchers.
     */
    @Override
    public void start() {
        // Stopping first means a second start never leaves earlier threads taking from the same
        // queues.
        stop();

        // Cache misses go to the session queue, not straight to the network.
        _cacheDispatcher = new CacheDispatcher(_cacheQueue, _sessionQueue, getCache(), getResponseDelivery());
        _cacheDispatcher.start();

        _sessionDispatcher = new SessionDispatcher(_sessionQueue, _networkQueue, _sessionManager);
        _sessionDispatcher.start();

        for (int i = 0; i < _networkDispatchers.length; i++) {
            // All network dispatchers share one queue, which only the session dispatcher fills.
            NetworkDispatcher networkDispatcher = new NetworkDispatcher(_networkQueue, _network, getCache(), getResponseDelivery());
            _networkDispatchers[i] = networkDispatcher;
            networkDispatcher.start();
        }
    }

    @Override
    public void stop() {
        super.stop();
        if (_cacheDispatcher != null) {
            _cacheDispatcher.quit();
        }
        if (_sessionDispatcher != null) {
            _sessionDispatcher.quit();
        }
        for (NetworkDispatcher networkDispatcher : _networkDispatchers) {
            if (networkDispatcher != null) {
                networkDispatcher.quit();
            }
        }
    }

    @Override
    <T> void beginRequest(Request<T> request) {
        // Requests that skip the cache still pass the session stage.
        if (!request.shouldCache()) {
            sendRequestOverNetwork(request);
        } else {
            _cacheQueue.add(request);
        }
    }

    @Override
    <T> void sendRequestOverNetwork(Request<T> request) {
        // Every request bound for the network, from beginRequest or from elsewhere in the queue,
        // enters the session stage first.
        _sessionQueue.add(request);
    }
}

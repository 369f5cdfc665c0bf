/*
 * Collects request settings through chained setters, and build turns them into a configured
 * CCRequest. build validates state, wraps the controller in success and error listeners, and asks
 * the subclass for a data builder and a concrete request. It then applies session, cache key, tag,
 * retry policy, debug name and caching settings. Caching uses one of two modes: either server
 * cache-control headers with shouldCache, or a base time to live plus flags applied against the
 * manager's cache.
 */
package com.ralvavan.dp.connection.request.builder;

import android.support.annotation.NonNull;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.request.CCRequest;
import com.ralvavan.dp.connection.request.CacheRequest;

public abstract class CCRequestBuilder<T> {

    private static final String TAG = "CCRequestBuilder";
    private final ConnectionManager _connectionManager;

    /**
     * The listeners read this field when a response arrives rather than copying it at build time,
     * so calling setController after build redirects later callbacks.
     */
    private BaseController<T> _controller;
    private String _url;
    private String _cacheKey;
    private boolean _useHeadersCacheControl;
    /**
     * Only applied in header cache-control mode; when flags are set it is ignored and checkState
     * logs a warning.
     */
    private boolean _shouldCache = true;
    private boolean _cancelled = false;
    private RetryPolicy _retryPolicy;
    private boolean _sessionRequired;
    /**
     * Any negative value, including this default of -1, becomes CacheRequest.CACHE_DEFAULT_TTL at
     * build time.
     */
    private long _baseTtl = -1;
    /**
     * Must include Callback.FLAG_CACHE or Callback.FLAG_WEBSERVICE unless header cache control is
     * used, or build throws.
     */
    private int _flags;
    private Object _tag;
    private String _debugName;

    public CCRequestBuilder(@NonNull ConnectionManager connectionManager) {
        _connectionManager = connectionManager;
    }

    public CCRequestBuilder setBaseUrl(@NonNull String url) {
        _url = url;
        return this;
    }

    public CCRequestBuilder setController(@NonNull BaseController controller) {
        _controller = controller;
        return this;
    }

    public CCRequestBuilder setSessionRequired(boolean sessionRequired) {
        _sessionRequired = sessionRequired;
        return this;
    }

    public CCRequestBuilder setUseHeadersCacheControl(boolean useHeadersCacheControl) {
        // When ConnectionManager.DEBUG_OVERRIDE_HEADERS_CACHE_CONTROL is true this stores false
        // whatever is passed, which moves the request to flags mode, so flags then become
        // required.
        _useHeadersCacheControl = useHeadersCacheControl && !ConnectionManager.DEBUG_OVERRIDE_HEADERS_CACHE_CONTROL;
        return this;
    }

    public CCRequestBuilder setShouldCache(boolean shouldCache) {
        _shouldCache = shouldCache;
        return this;
    }

    public CCRequestBuilder setCacheKey(String cacheKey) {
        _cacheKey = cacheKey;
        return this;
    }

    public CCRequestBuilder setFlags(int flags) {
        _flags = flags;
        return this;
    }

    public CCRequestBuilder setBaseTimeToLive(long milliseconds) {
        _baseTtl = milliseconds;
        return this;
    }

    public CCRequestBuilder setTag(Object tag) {
        _tag = tag;
        return this;
    }

    public CCRequestBuilder setRetryPolicy(RetryPolicy retryPolicy) {
        _retryPolicy = retryPolicy;
        return this;
    }

    public CCRequestBuilder setDebugName(String name) {
        _debugName = name;
        return this;
    }

    // region Cancellation

    public Object getTag() {
        return _tag;
    }

    public boolean isCancelled() {
        return _cancelled;
    }

    /**
     * Only sets the flag on this builder; callers check it through isCancelled.
     */
    public void cancel() {
        _cancelled = true;
    }

    // endregion

    public CCRequest<?, ?> build() {
        checkState();

        CacheRequest.Listener<T> listener = new CacheRequest.Listener<T>() {
            @Override
            public void onResponse(int requestFlags, T t) {
                _controller.onResponse(requestFlags, t);
            }
        };

        CacheRequest.ErrorListener errorListener = new CacheRequest.ErrorListener() {
            @Override
            public void onErrorResponse(int requestFlags, VolleyError error) {
                // Volley errors are translated by the manager's error factory first, so
                // controllers only ever see a ConnectionError.
                ConnectionError connectionError = _connectionManager.getErrorFactory().getError(error);
                _controller.onError(requestFlags, connectionError);
            }
        };

        CCRequest.DataBuilder<?> dataBuilder = getDataBuilder(_controller);

        // Subclasses create the concrete request; the JSON builders throw here if no method was
        // set.
        CCRequest<?, ?> request = buildRequest(_connectionManager, _url, dataBuilder, listener, errorListener);

        request.setSessionRequired(_sessionRequired);

        if (_cacheKey != null) {
            request.setCacheKey(_cacheKey);
        }

        if (_tag != null) {
            request.setTag(_tag);
        }

        // Without an explicit policy the request gets getConnectRetryPolicy(false), a single try
        // with a 10 second timeout.
        if (_retryPolicy == null) {
            request.setRetryPolicy(getConnectRetryPolicy(false));
        } else {
            request.setRetryPolicy(_retryPolicy);
        }

        if (_debugName != null) {
            request.setDebugName(_debugName);
        }

        // Header mode skips the flags and the base TTL. Otherwise shouldCache is not applied, and
        // the TTL is set before the flags are applied with the manager's cache. For example, the
        // default -1 becomes CacheRequest.CACHE_DEFAULT_TTL.
        if (_useHeadersCacheControl) {
            request.setUseHeadersCacheControl(true);
            request.setShouldCache(_shouldCache);
        } else {
            request.setBaseTimeToLive(_baseTtl < 0 ? CacheRequest.CACHE_DEFAULT_TTL : _baseTtl);
            request.setupWithFlags(_flags, _connectionManager.getCache());
        }

        return request;
    }

    protected abstract CCRequest.DataBuilder<?> getDataBuilder(BaseController controller);

    protected abstract CCRequest<?, ?> buildRequest(ConnectionManager connectionManager, String url, CCRequest.DataBuilder dataBuilder, CacheRequest.Listener listener, CacheRequest.ErrorListener errorListener);

    /**
     * Throws IllegalStateException at the first failed check, in this order: controller, base URL,
     * caching mode, then manager initialization. The warnings after the checks never stop the
     * build.
     */
    private void checkState() {
        if (_controller == null) {
            throw new IllegalStateException("No controller provided.");
        }
        if (_url == null) {
            throw new IllegalStateException("No base url provided.");
        }
        // Example: flags of 0 without header cache control throw here, while header mode combined
        // with nonzero flags only logs a warning below.
        if (!_useHeadersCacheControl && (_flags & Callback.FLAG_CACHE) == 0 && (_flags & Callback.FLAG_WEBSERVICE) == 0) {
            throw new IllegalStateException("Invalid request: Not using headers cache-control but no flags set.");
        }
        if (!_connectionManager.isInitialized()) {
            throw new IllegalStateException("ConnectionManager has not been initialized.");
        }

        if (_useHeadersCacheControl && _flags != 0) {
            Log.w(TAG, "Using headers cache control and flags together. Flags will be ignored.");
        } else if (_flags != 0 && !_shouldCache) {
            Log.w(TAG, "Using shouldCache and flags together. ShouldCache will be ignored.");
        }
    }

    private static final int TIMEOUT = 10 * 1000;
    private static final int MAX_RETRIES = 3;
    private static final float BACKOFF_MULTIPLIER = 1.0f;

    public static RetryPolicy getConnectRetryPolicy(boolean forceRetries) {
        // false gives one attempt with no retries; true allows three retries after the first
        // attempt.
        int retries = forceRetries ? MAX_RETRIES : 0;
        return new DefaultRetryPolicy(TIMEOUT, retries, BACKOFF_MULTIPLIER);
    }

    /**
     * Sum of the timeouts of all tries, each timeout growing by the backoff multiplier.
     */
    public static int getTotalTimeout() {
        // With a multiplier of 1.0 each step doubles the timeout: 10000 + 20000 + 40000 + 80000 =
        // 150000 ms over MAX_RETRIES + 1 tries. The start value mirrors TIMEOUT.
        int timeout = 10000;
        int totalTimeout = timeout;
        for (int i = 1; i <= MAX_RETRIES; i++) {
            // The int cast truncates any fraction; with a multiplier of 1.0 each step is an exact
            // doubling.
            timeout = (int) (timeout + (timeout * BACKOFF_MULTIPLIER));
            totalTimeout += timeout;
        }
        return totalTimeout;
    }

    /**
     * Receives both outcomes together with the request's flags; T is the response type produced by
     * the concrete builder.
     */
    public interface BaseController<T> {
        void onResponse(int requestFlags, T response);

        void onError(int requestFlags, ConnectionError error);
    }
}

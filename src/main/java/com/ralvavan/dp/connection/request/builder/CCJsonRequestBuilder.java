/*
 * Adds a required HTTP method to the shared request builder for JSON requests. setMethod stores
 * it, and the inherited build calls the five-argument buildRequest. That overload rejects a
 * missing method and forwards to a subclass overload that also takes the method.
 */
package com.ralvavan.dp.connection.request.builder;

import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.request.CCRequest;
import com.ralvavan.dp.connection.request.CacheRequest;

public abstract class CCJsonRequestBuilder<T> extends CCRequestBuilder<T> {

    /**
     * -1 marks that setMethod has not been called; passing -1 to setMethod is treated the same way
     * and makes build fail.
     */
    private int _method = -1;

    public CCJsonRequestBuilder(@NonNull ConnectionManager connectionManager) {
        super(connectionManager);
    }

    public CCJsonRequestBuilder<T> setMethod(int method) {
        _method = method;
        return this;
    }

    @Override
    protected CCRequest<?, ?> buildRequest(ConnectionManager connectionManager, String url, CCRequest.DataBuilder dataBuilder, CacheRequest.Listener listener, CacheRequest.ErrorListener errorListener) {
        // Checked at build time rather than in setMethod, so the method can be set in any order
        // relative to the other setters.
        if (_method == -1) {
            throw new IllegalStateException("No method provided");
        }
        return buildRequest(connectionManager, _method, url, dataBuilder, listener, errorListener);
    }

    protected abstract CCRequest<?, ?> buildRequest(ConnectionManager connectionManager, int method, String url, CCRequest.DataBuilder dataBuilder, CacheRequest.Listener listener, CacheRequest.ErrorListener errorListener);
}

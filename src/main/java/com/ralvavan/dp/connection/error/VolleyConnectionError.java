/*
 * Carries a ConnectionError through Volley's error path.
 * ConnectionErrorFactory.getError(VolleyError) recognizes this class and returns the wrapped error
 * unchanged.
 */
package com.ralvavan.dp.connection.error;

import android.support.annotation.NonNull;

import com.android.volley.VolleyError;

/**
 * VolleyError with ConnectionError attached
 */
public class VolleyConnectionError extends VolleyError {
    private ConnectionError _connectionError;

    public VolleyConnectionError(@NonNull ConnectionError connectionError) {
        _connectionError = connectionError;
    }

    public ConnectionError getConnectionError() {
        return _connectionError;
    }
}

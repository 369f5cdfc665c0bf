package com.ralvavan.services;

import android.os.Binder;

/**
 * Binder returned by a service bound from its own process: the client reaches the service object directly.
 */
public class LocalBinder<S> extends Binder {

    private final S _service;

    public LocalBinder(S service) {
        _service = service;
    }

    /**
     * Returns the very object given to the constructor, on every call.
     */
    public S getService() {
        return _service;
    }
}

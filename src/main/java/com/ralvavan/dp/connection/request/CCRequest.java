/*
 * Adds a deferred parameter step to the caching request: the DataBuilder supplied at construction
 * is only invoked when buildData() is called, and subclasses turn its result into the URL or body.
 * It also carries a session-required flag and a debug name that toString uses.
 */
package com.ralvavan.dp.connection.request;

import android.text.TextUtils;

public abstract class CCRequest<T1, T2> extends CacheRequest<T1>
{
    private final DataBuilder<T2> _dataBuilder;

    private boolean _dataBuilt;
    private boolean _needSession;
    private String _debugName;

    public CCRequest(int method, String url, DataBuilder<T2> dataBuilder, Listener<T1> listener, ErrorListener errorListener)
    {
        super(method, url, listener, errorListener);
        _dataBuilder = dataBuilder;
    }

    public void buildData()
    {
        buildData(_dataBuilder);
        // Set even when the builder was null, so hasDataBuilt reports that the step ran, not that
        // any data exists.
        _dataBuilt = true;
    }

    protected abstract void buildData(DataBuilder<T2> dataBuilder);

    public boolean hasDataBuilt()
    {
        return _dataBuilt;
    }

    public void setSessionRequired(boolean sessionRequired)
    {
        _needSession = sessionRequired;
    }

    public boolean isSessionRequired()
    {
        return _needSession;
    }

    public void setDebugName(String debugName)
    {
        _debugName = debugName;
    }
    
    @Override
    public String toString()
    {
        String requestIdentifier = _debugName;
        // Falls back to the cache key, which is the URL unless a custom key was set. The URL is
        // appended only when it differs, so the debug name "profile" gives "profile <url> NORMAL
        // 3", prefixed with "[X] " when the request is canceled.
        if(TextUtils.isEmpty(requestIdentifier))
        {
            requestIdentifier = getCacheKey();
        }
        if(!requestIdentifier.equals(getUrl()))
        {
            requestIdentifier+=" "+getUrl();
        }


        return (isCanceled() ? "[X] " : "") + requestIdentifier + " " + getPriority() + " " + getSequence();
    }

    public interface DataBuilder<T2>
    {
        T2 build();
    }
}

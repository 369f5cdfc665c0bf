package com.ralvavan.utils.web;

import android.os.AsyncTask;

import java.util.Map;

/**
 * Runs an HTTPRequest in the background and tells the listener, on the main thread, whether it
 * succeeded, passing back the tag given at construction.
 */
public class AsyncHTTPRequest extends AsyncTask<Void, Void, HTTPRequest> {

    public enum HTTPRequestMethodType {
        GET, POST
    }

    public interface AsyncHTTPRequestListener {
        void onHTTPRequestSucceed(Object tag, HTTPRequest response);

        void onHTTPRequestFailed(Object tag, HTTPRequest response);
    }

    private final HTTPRequest _request;
    private final Object _tag;
    /**
     * This is read only in onPostExecute, so it can be set any time before the request ends; when
     * null, the result is dropped.
     */
    private AsyncHTTPRequestListener _listener;

    /**
     * @param useCaches whether the answer may come from, and go to, the HTTP cache
     */
    public AsyncHTTPRequest(String url, HTTPRequestMethodType method, Map<String, Object> params, Object tag, boolean useCaches) {
        _request = new HTTPRequest(url, method, params);
        _request.setUseCaches(useCaches);
        _tag = tag;
    }

    public void setAsyncHTTPRequestListener(AsyncHTTPRequestListener listener) {
        _listener = listener;
    }

    @Override
    protected HTTPRequest doInBackground(Void... params) {
        // This runs off the main thread, and connect() records an IOException in the request
        // instead of throwing it.
        _request.connect();
        return _request;
    }

    @Override
    protected void onPostExecute(HTTPRequest request) {
        if (_listener != null) {
            // Failure covers a non-2xx answer and no answer at all (error -1). A cancelled task
            // calls neither method.
            if (request.isSuccess()) {
                _listener.onHTTPRequestSucceed(_tag, request);
            } else {
                _listener.onHTTPRequestFailed(_tag, request);
            }
        }
    }
}

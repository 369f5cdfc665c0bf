/*
 * Base for requests that send JSON. The DataBuilder returns a Params pair: its optional query
 * string is appended to the base URL, and its optional JSONObject becomes the request body.
 * Subclasses only decide how the response is parsed, and nothing is added until the inherited
 * buildData() runs.
 */
package com.ralvavan.dp.connection.request;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.android.volley.AuthFailureError;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public abstract class CCJsonRequest<T> extends CCRequest<T, CCJsonRequest.Params>
{
    private static final String TAG = "CCJsonRequest";

    /**
     * Stays null until buildData sees a non-null query string. The query text is appended exactly
     * as given, so it has to carry its own leading separator.
     */
    private String _url = null;
    private String _requestBody = null;

    public CCJsonRequest(int method, String url, DataBuilder<Params> dataBuilder, @NonNull Listener<T> listener, @NonNull ErrorListener errorListener)
    {
        super(method, url, dataBuilder, listener, errorListener);
    }

    @Override
    public String getUrl()
    {
        return (_url == null) ? super.getUrl() : _url;
    }

    @Override
    public String getBodyContentType()
    {
        // Declared even when getBody returns null, as for a request without a body.
        return "application/json";
    }

    @Override
    public byte[] getBody() throws AuthFailureError
    {
        byte[] body = null;
        if(_requestBody != null)
        {
            try {
                body = _requestBody.getBytes(PROTOCOL_CHARSET);
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "Body conversion error: ", e);
            }
        }
        return body;
    }

    @Override
    protected void buildData(@Nullable DataBuilder<Params> dataBuilder)
    {
        // Each part is optional: a null query keeps the base URL and a null body sends none. The
        // builder itself must not return null, since its result is dereferenced directly.
        if(dataBuilder != null)
        {
            Params data = dataBuilder.build();

            String queryString = data.getQueryString();
            if(queryString != null)
            {
                _url = super.getUrl() + queryString;
            }

            JSONObject body = data.getBody();
            if(body != null)
            {
                _requestBody = body.toString();
            }
        }
    }

    /**
     * Immutable pair of an optional query string and an optional JSON body, produced by a
     * DataBuilder.
     */
    public static class Params
    {
        private final String _queryString;
        private final JSONObject _body;

        public Params(@Nullable String queryString, @Nullable JSONObject body)
        {
            _queryString = queryString;
            _body = body;
        }

        public String getQueryString()
        {
            return _queryString;
        }

        public JSONObject getBody()
        {
            return _body;
        }
    }
}

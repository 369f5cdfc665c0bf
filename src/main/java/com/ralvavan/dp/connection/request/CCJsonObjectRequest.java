/*
 * Parses the response body as a single JSON object and wraps it with a cache entry; a top-level
 * array or other non-object text yields a ParseError.
 */
package com.ralvavan.dp.connection.request;

import android.support.annotation.NonNull;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class CCJsonObjectRequest extends CCJsonRequest<JSONObject>
{
    public CCJsonObjectRequest(int method, String url, DataBuilder<Params> dataBuilder, @NonNull Listener<JSONObject> listener, @NonNull ErrorListener errorListener)
    {
        super(method, url, dataBuilder, listener, errorListener);
    }
    
    @Override
    protected Response<ResponseWrapper<JSONObject>> parseNetworkResponse(NetworkResponse response)
    {
        Response<ResponseWrapper<JSONObject>> wrappedResponse;
        try
        {
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            // Headers decide caching only when useHeadersCacheControl is on; otherwise
            // parseIgnoreCacheHeaders stamps soft and hard expiry from this request's TTL fields.
            Cache.Entry entry = useHeadersCacheControl() ?
                    HttpHeaderParser.parseCacheHeaders(response) : parseIgnoreCacheHeaders(response);
            wrappedResponse = getWrappedResponse(new JSONObject(jsonString), entry);
        }
        catch (UnsupportedEncodingException e)
        {
            wrappedResponse = Response.error(new ParseError(e));
        }
        catch (JSONException je)
        {
            wrappedResponse = Response.error(new ParseError(je));
        }

        return wrappedResponse;
    }
}

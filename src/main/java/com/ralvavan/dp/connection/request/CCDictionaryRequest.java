/*
 * Sends a parameter map either as a URL query (GET) or as a form-style body (POST) and turns the
 * server's JSON envelope into a map. For network responses, the "result" object's status is mapped
 * through the ConnectionErrorFactory, and a non-success status becomes a VolleyConnectionError.
 * Otherwise the "crypt", "seal.crypted" and "seal.envKey" strings of the "data" object are handed
 * to DPConnect, and the JSON string it returns is parsed into the result map. The cache entry
 * stores that returned string rather than the raw envelope, so a later cache hit parses it
 * directly. The inherited buildData() must run before getUrl or getBody reflect the parameters.
 */
package com.ralvavan.dp.connection.request;

import android.support.annotation.NonNull;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.error.ConnectionErrorFactory;
import com.ralvavan.dp.connection.error.VolleyConnectionError;
import com.ralvavan.dp.connection.utils.ConnectionUtils;
import com.ralvavan.dp.connection.utils.DPConnect;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CCDictionaryRequest extends CCRequest<Map<String, Object>, Map<String, Object>>
{
    private static final String TAG = "CCDictRequest";

    /**
     * Full URL with the query string, set only when buildData runs for a GET; null means getUrl
     * returns the constructor URL.
     */
    private String _url = null;
    /**
     * Encoded form body, set only when buildData runs for a POST; it stays null for GET and every
     * other method, so no body is sent.
     */
    private String _requestBody = null;
    private final ConnectionErrorFactory _errorFactory;
    private final DPConnect _dpConnect;

    public CCDictionaryRequest(int method, String url, DataBuilder<Map<String, Object>> dataBuilder, @NonNull ConnectionErrorFactory errorFactory, @NonNull DPConnect dpConnect, Listener<Map<String, Object>> listener, ErrorListener errorListener)
    {
        super(method, url, dataBuilder, listener, errorListener);
        _errorFactory = errorFactory;
        _dpConnect = dpConnect;
    }

    @Override
    public String getUrl()
    {
        return (_url == null) ? super.getUrl() : _url;
    }

    @Override
    public byte[] getBody() throws AuthFailureError
    {
        // Returns null both when there is no body and when the charset conversion fails; in the
        // second case the exception is only logged.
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
    protected void buildData(DataBuilder<Map<String, Object>> dataBuilder)
    {
        if(dataBuilder != null)
        {
            Map<String, Object> dataMap = dataBuilder.build();
            // Other methods such as PUT or DELETE match neither branch, so the built map is not
            // used for them.
            if (getMethod() == Method.GET) {
                String queryString = queryStringWithDataLast(dataMap, false);
                // Appends to super.getUrl() rather than getUrl(), so running buildData a second
                // time replaces the query instead of appending another one.
                _url = super.getUrl() + queryString;
            } else if(getMethod() == Method.POST) {
                _requestBody = ConnectionUtils.queryStringFromDataDictionary(dataMap, true);
            }
        }
    }

    /**
     * Moves the "data" entry after every other parameter. For {a=1, data=X} it encodes {a=1} and
     * then appends "&data=X". The value is concatenated as it is, without going through
     * ConnectionUtils. The entry is also removed from the caller's map.
     */
    private static String queryStringWithDataLast(@NonNull Map<String, Object> dataMap, boolean unescapeSlash) {
        String s;
        if(!dataMap.containsKey("data")) {
            s = ConnectionUtils.queryStringFromDataDictionary(dataMap, unescapeSlash);
        } else {
            Object data = dataMap.remove("data");
            String queryString = ConnectionUtils.queryStringFromDataDictionary(dataMap, unescapeSlash);
            s = queryString + "&data=" + data;
        }
        return s;
    }

    @Override
    protected Response<ResponseWrapper<Map<String, Object>>> parseNetworkResponse(NetworkResponse response)
    {
        Response<ResponseWrapper<Map<String, Object>>> wrappedResponse;
        try
        {
            // Uses the charset named in the Content-Type header, falling back to utf-8.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            JSONObject jsonResponse = new JSONObject(jsonString);

            //Decrypting data
            String dataDecrypted;
            // A cache hit stores the string DPConnect already returned (see getCacheEntry), so the
            // status check and conversion are skipped and the stored text is parsed directly.
            if(!_fromCache)
            {
                //Checking status code
                JSONObject resultObject = jsonResponse.getJSONObject("result");
                String statusString = resultObject.getString("status");
                String message = resultObject.getString("message");

                int status;

                // A non-numeric status is reported as DecodedResponseError, and the parse
                // exception's message replaces the server message.
                try {
                    status = Integer.parseInt(statusString);
                } catch (Exception e) {
                    status = ConnectionError.ConnectionErrorType.DecodedResponseError.getConnectionError();
                    message = e.getMessage();
                }

                ConnectionError error = _errorFactory.getError(ConnectionError.ConnectionErrorType.getConnectionErrorType(status));
                // An error response carries no cache entry, so nothing is cached; wrapping it in
                // VolleyConnectionError lets deliverError record the error type.
                if (!ConnectionError.isSuccess(error)) {
                    error.setAditionalMessage(message);
                    return Response.error(new VolleyConnectionError(error));
                }

                // A missing "data" object is not an error; the empty string is parsed and cached
                // instead.
                JSONObject dataObject = jsonResponse.optJSONObject("data");
                if(dataObject != null)
                {
                    String crypt = dataObject.getString("crypt");

                    JSONObject sealObject = dataObject.getJSONObject("seal");
                    String crypted = sealObject.getString("crypted");
                    String envKey = sealObject.getString("envKey");

                    dataDecrypted = _dpConnect.stringWithDataDictionary(crypt, crypted, envKey);
                }
                else
                {
                    dataDecrypted = "";
                }
            }
            else
            {
                dataDecrypted = jsonString;
            }

            Map<String, Object> dataMapDecrypted = ConnectionUtils.dictionaryWithJSONString(dataDecrypted);

            // The entry is built from the converted string, so the cached bytes are what the cache
            // branch at the top of this method expects.
            Cache.Entry entry = getCacheEntry(response, dataDecrypted);

            wrappedResponse = getWrappedResponse(dataMapDecrypted, entry);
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

    private Cache.Entry getCacheEntry(NetworkResponse response, String dataDecrypted) {
        // Swaps the body for the converted text, encoded in the platform default charset by
        // getBytes(). It then builds the entry either from the Cache-Control headers or from this
        // request's own TTLs.
        NetworkResponse decryptedResponse = updateResponseData(response, dataDecrypted.getBytes());
        return useHeadersCacheControl() ?
                HttpHeaderParser.parseCacheHeaders(decryptedResponse) : parseIgnoreCacheHeaders(decryptedResponse);
    }

    private static NetworkResponse updateResponseData(NetworkResponse response, byte[] data) {
        return new NetworkResponse(response.statusCode, data, response.headers, response.notModified, response.networkTimeMs);
    }

    @Override
    protected void deliverError(VolleyError error, int flags)
    {
        // Adds a Volley marker naming the error type and message, then delivers the error with its
        // flags as usual.
        if (error instanceof VolleyConnectionError) {
            ConnectionError connectionError = ((VolleyConnectionError) error).getConnectionError();
            addMarker("connection-error: " + connectionError.getType().name() + ": " + connectionError.getMessage());
        }

        super.deliverError(error, flags);
    }
}

/*
 * connect() runs the whole exchange on the calling thread. It encodes the parameters, builds the
 * URL, opens the connection, writes the body for POST, reads the response code and then the body
 * or error body, and fills the fields the getters read. AsyncHTTPRequest calls it in its
 * background task and checks isSuccess afterwards. Before connect, or when an IOException is
 * caught, getError stays -1.
 */
package com.ralvavan.utils.web;

import android.util.Log;

import com.ralvavan.utils.web.AsyncHTTPRequest.HTTPRequestMethodType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * Synchronous HTTP request: connect() sends the parameters (URL-encoded, in the query for GET, in
 * the body for POST; a collection value is sent as "key[]" once per item) and keeps the answer.
 * getError() is 0 on a 2xx answer, the HTTP code otherwise, and -1 when no answer came.
 */
public class HTTPRequest {

    private static final String TAG = "HTTPRequest";
    private static final int TIMEOUT = 30000;
    private static final String CHARSET = "UTF-8";

    private final String _url;
    private final HTTPRequestMethodType _method;
    private final Map<String, Object> _params;
    /**
     * Set by AsyncHTTPRequest before connect; it reaches the connection only inside connect.
     */
    private boolean _useCaches = true;

    private HttpURLConnection _urlConnection;
    private String _requestData;
    private String _responseResult;
    /**
     * Keeps the answer's code even when reading the body then fails and _error falls back to -1.
     */
    private int _httpResponseCode = -1;
    private int _error = -1;

    public HTTPRequest(String url, HTTPRequestMethodType method, Map<String, Object> params) {
        _url = url;
        _method = method;
        _params = params;
    }

    void setUseCaches(boolean useCaches) {
        _useCaches = useCaches;
    }

    public void connect() {
        try {
            _requestData = encodeParams(_params);
            String url = _url;
            if (_method == HTTPRequestMethodType.GET && _requestData.length() > 0) {
                url += (url.contains("?") ? "&" : "?") + _requestData;
            }
            _urlConnection = (HttpURLConnection) new URL(url).openConnection();
            _urlConnection.setConnectTimeout(TIMEOUT);
            _urlConnection.setReadTimeout(TIMEOUT);
            _urlConnection.setUseCaches(_useCaches);
            _urlConnection.setRequestMethod(getMethod());
            if (_method == HTTPRequestMethodType.POST) {
                // The length is counted in encoded bytes, not characters, so fixed-length mode
                // sends a matching Content-Length; output and streaming mode must both be set
                // before getOutputStream.
                byte[] body = _requestData.getBytes(CHARSET);
                _urlConnection.setDoOutput(true);
                _urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
                _urlConnection.setFixedLengthStreamingMode(body.length);
                OutputStream os = _urlConnection.getOutputStream();
                try {
                    os.write(body);
                } finally {
                    os.close();
                }
            }
            _httpResponseCode = _urlConnection.getResponseCode();
            boolean success = _httpResponseCode >= 200 && _httpResponseCode < 300;
            // A non-2xx answer is read from the error stream, which can be null when there is no
            // body; readAll then gives null.
            InputStream is = success ? _urlConnection.getInputStream() : _urlConnection.getErrorStream();
            _responseResult = readAll(is);
            // Set only after the body is fully read, so a read failure leaves -1.
            _error = success ? 0 : _httpResponseCode;
        } catch (IOException e) {
            Log.e(TAG, "Request to " + _url + " failed: " + e.getMessage());
            _error = -1;
        } finally {
            // The response is already held as a string, so disconnecting here loses nothing;
            // getURLConnection then returns the disconnected connection.
            if (_urlConnection != null) {
                _urlConnection.disconnect();
            }
        }
    }

    /**
     * Decodes the whole stream as UTF-8 and closes it even when the copy fails; a null stream
     * gives null.
     */
    private static String readAll(InputStream is) throws IOException {
        if (is == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            IOUtils.copy(is, bos);
            return bos.toString(CHARSET);
        } finally {
            is.close();
        }
    }

    /**
     * Entries follow the map's iteration order: for {"ids": [3, 4], "q": "a b"} in that order the
     * result is "ids%5B%5D=3&ids%5B%5D=4&q=a+b", and a null map gives an empty string.
     */
    private static String encodeParams(Map<String, Object> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getValue() instanceof Collection) {
                    for (Object item : (Collection<?>) entry.getValue()) {
                        appendParam(sb, entry.getKey() + "[]", item);
                    }
                } else {
                    appendParam(sb, entry.getKey(), entry.getValue());
                }
            }
        }
        return sb.toString();
    }

    /**
     * A null value still emits the key with an empty value, as "key=".
     */
    private static void appendParam(StringBuilder sb, String key, Object value) throws UnsupportedEncodingException {
        if (sb.length() > 0) {
            sb.append('&');
        }
        sb.append(URLEncoder.encode(key, CHARSET)).append('=');
        if (value != null) {
            sb.append(URLEncoder.encode(value.toString(), CHARSET));
        }
    }

    public String getResponseResult() {
        return _responseResult;
    }

    public int getError() {
        return _error;
    }

    /**
     * True only after a 2xx answer whose body was read in full.
     */
    public boolean isSuccess() {
        return _error == 0;
    }

    public int getHttpResponseCode() {
        return _httpResponseCode;
    }

    public String getURL() {
        return _url;
    }

    public String getRequestData() {
        return _requestData;
    }

    public String getMethod() {
        return _method == HTTPRequestMethodType.POST ? "POST" : "GET";
    }

    public HttpURLConnection getURLConnection() {
        return _urlConnection;
    }
}

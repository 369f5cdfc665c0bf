/*
 * Volley HTTP stack running each request synchronously through OkHttp: it derives a client with
 * the request's timeout, copies the request headers, maps the Volley method and body onto an
 * OkHttp request, executes it, and copies the status code, every header line and the body bytes
 * into a Volley HttpResponse.
 */
package com.ralvavan.dp.connection.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Volley HTTP stack performing the requests with OkHttp; the request's timeout applies to
 * connecting, reading and writing.
 */
public class OkHttpStack extends BaseHttpStack {

    /**
     * Base client; each per-request client is derived from it with newBuilder, so they share its
     * connection pool.
     */
    private final OkHttpClient _client = new OkHttpClient();

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        // Example: 2500 ms limits connecting, each read and each write separately to 2500 ms, so a
        // whole request can last longer.
        int timeoutMs = request.getTimeoutMs();
        OkHttpClient client = _client.newBuilder()
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .build();

        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());

        // A copy, so the request's own map is not changed; additionalHeaders go in second and
        // override request headers with the same exact name.
        Map<String, String> headers = new HashMap<>(request.getHeaders());
        headers.putAll(additionalHeaders);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }

        setMethodAndBody(builder, request);

        // Blocks until the response arrives; an IOException goes straight back to Volley.
        Response response = client.newCall(builder.build()).execute();

        List<Header> responseHeaders = new ArrayList<>();
        // Each header line is copied separately, so repeated names stay distinct.
        for (int i = 0; i < response.headers().size(); i++) {
            responseHeaders.add(new Header(response.headers().name(i), response.headers().value(i)));
        }

        ResponseBody body = response.body();
        // A missing body becomes an empty array rather than null.
        byte[] content = body == null ? new byte[0] : body.bytes();
        return new HttpResponse(response.code(), responseHeaders, content);
    }

    private static void setMethodAndBody(okhttp3.Request.Builder builder, Request<?> request) throws AuthFailureError {
        switch (request.getMethod()) {
            case Request.Method.DEPRECATED_GET_OR_POST:
                // A body makes it a POST, as in Volley's own stacks
                byte[] postBody = request.getBody();
                // Without a body the builder keeps its default GET.
                if (postBody != null) {
                    builder.post(RequestBody.create(MediaType.parse(request.getBodyContentType()), postBody));
                }
                break;
            case Request.Method.GET:
                builder.get();
                break;
            case Request.Method.DELETE:
                // DELETE, POST, PUT and PATCH always get a body, empty when the request has none.
                builder.delete(createRequestBody(request));
                break;
            case Request.Method.POST:
                builder.post(createRequestBody(request));
                break;
            case Request.Method.PUT:
                builder.put(createRequestBody(request));
                break;
            case Request.Method.HEAD:
                builder.head();
                break;
            case Request.Method.OPTIONS:
                // OPTIONS and TRACE are sent with no body.
                builder.method("OPTIONS", null);
                break;
            case Request.Method.TRACE:
                builder.method("TRACE", null);
                break;
            case Request.Method.PATCH:
                builder.patch(createRequestBody(request));
                break;
            default:
                throw new IllegalStateException("Unknown method type.");
        }
    }

    private static RequestBody createRequestBody(Request<?> request) throws AuthFailureError {
        byte[] body = request.getBody();
        // A null body is replaced by an empty array; an unparseable content type gives a null
        // MediaType, and the body is then sent without one.
        return RequestBody.create(MediaType.parse(request.getBodyContentType()), body == null ? new byte[0] : body);
    }
}

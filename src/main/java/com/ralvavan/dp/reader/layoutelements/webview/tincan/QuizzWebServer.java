package com.ralvavan.dp.reader.layoutelements.webview.tincan;

import android.content.Context;
import android.util.Log;

import com.ralvavan.utils.web.server.QuizzWebServerControllerListener;
import com.ralvavan.utils.web.server.WebServerControllerListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * The reader's local relay for the statements of web quizzes ("quizz2" web views). The quiz page is
 * launched with this server as its tincan endpoint (see QuizzConnectionData#getQuizzConnectionParams).
 * Each request is shown to the app's controller first; when the controller answers that it needs a
 * response, the request is forwarded to the real LRS endpoint with the page's own authorization (the
 * account's, from its launch parameters) and the LRS's answer goes back to the page. Otherwise the
 * controller has taken it and the page gets "204 No Content".
 */
public class QuizzWebServer extends NanoHTTPD {

    private static final String LOG_TAG = "QuizzWebServer";

    public static final int PORT = 8889;
    public static final String LOCAL_ENDPOINT = "http://localhost:" + PORT + "/";

    private WebServerControllerListener _webServerControler;
    private String _endpoint;
    private String _userName;
    private String _password;

    /**
     * Listens on localhost only.
     *
     * @param context the element's context; the relay itself needs nothing from it
     */
    public QuizzWebServer(Context context) {
        super("localhost", PORT);
    }

    public void setWebServerControler(WebServerControllerListener webServerControler) {
        _webServerControler = webServerControler;
    }

    public void setEndpoint(String endpoint) {
        _endpoint = endpoint;
    }

    public void setUserName(String userName) {
        _userName = userName;
    }

    public void setPassword(String password) {
        _password = password;
    }

    @Override
    public Response serve(IHTTPSession session) {
        // The page is a local file, so its cross-origin calls are preflighted.
        if (session.getMethod() == Method.OPTIONS) {
            return allowOrigin(newFixedLengthResponse(Response.Status.OK, MIME_PLAINTEXT, ""));
        }
        try {
            String data = readBody(session);
            boolean needsResponse = _webServerControler == null || _webServerControler.onRequestReceived(session);
            if (_webServerControler instanceof QuizzWebServerControllerListener) {
                ((QuizzWebServerControllerListener) _webServerControler).onRequestReceived(session.getHeaders().get("content-type"),
                        session.getMethod().name(), data, session.getHeaders());
            }
            if (!needsResponse) {
                return allowOrigin(newFixedLengthResponse(Response.Status.NO_CONTENT, MIME_PLAINTEXT, ""));
            }
            return allowOrigin(relay(session, data));
        } catch (Exception e) {
            Log.e(LOG_TAG, "serve::" + session.getUri() + " failed", e);
            return allowOrigin(newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, String.valueOf(e.getMessage())));
        }
    }

    /**
     * The request's body: the posted text, the content of a PUT (kept by NanoHTTPD in a temporary
     * file), or null for a request without one.
     */
    private static String readBody(IHTTPSession session) throws IOException, ResponseException {
        Method method = session.getMethod();
        if (method != Method.POST && method != Method.PUT) {
            return null;
        }
        Map<String, String> files = new HashMap<String, String>();
        session.parseBody(files);
        if (files.containsKey("postData")) {
            return files.get("postData");
        }
        return files.containsKey("content") ? FileUtils.readFileToString(new File(files.get("content")), "UTF-8") : null;
    }

    /**
     * Sends the request to the same path (and query) under the LRS endpoint, with the page's
     * authorization, content type and xAPI version.
     */
    private Response relay(IHTTPSession session, String data) throws IOException {
        String query = session.getQueryParameterString();
        String base = _endpoint.endsWith("/") ? _endpoint.substring(0, _endpoint.length() - 1) : _endpoint;
        URL url = new URL(base + session.getUri() + (query != null && !query.isEmpty() ? "?" + query : ""));

        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setRequestMethod(session.getMethod().name());
            for (String header : new String[]{"authorization", "content-type", "x-experience-api-version"}) {
                if (session.getHeaders().containsKey(header)) {
                    connection.setRequestProperty(header, session.getHeaders().get(header));
                }
            }
            if (data != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(data.getBytes("UTF-8"));
                } finally {
                    out.close();
                }
            }

            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String body = in != null ? IOUtils.toString(in, "UTF-8") : "";
            Response.Status responseStatus = Response.Status.lookup(status);
            return newFixedLengthResponse(responseStatus != null ? responseStatus : Response.Status.INTERNAL_ERROR,
                    connection.getContentType() != null ? connection.getContentType() : MIME_PLAINTEXT, body);
        } finally {
            connection.disconnect();
        }
    }

    private static Response allowOrigin(Response response) {
        response.addHeader("Access-Control-Allow-Origin", "*");
        response.addHeader("Access-Control-Allow-Methods", "GET, POST, PUT, DELETE, OPTIONS");
        response.addHeader("Access-Control-Allow-Headers", "Authorization, Content-Type, X-Experience-API-Version");
        return response;
    }
}

/*
 * Runs at most one shared instance of the NanoHTTPD file server and sends requests whose first
 * path segment is a registered prefix to listeners instead of to file serving. Folders, prefixes
 * and listeners sit in static lists, so they can be registered before start. The path methods also
 * mirror each change into the running server's rootDirs. start builds and starts the instance
 * under the class lock, and stop clears it so a later start builds a new one.
 */
package com.ralvavan.dp.reader.reflownextgen;

import android.util.Log;

import com.ralvavan.dp.reader.reflownextgen.listener.NativeRequestListener;
import com.ralvavan.dp.reader.reflownextgen.listener.ServerListener;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.io.FileUtils;

/**
 * The reflow's local web server on port 8888. It serves the files of the reflow folders given with
 * addPathToHost(s) (file serving is the served fi.iki.elonen.SimpleWebServer's), and hands the
 * requests whose first path segment is a native prefix (e.g. /api/goToPdf) to the native request
 * listeners, the first response given going back to the page. One server runs at a time; folders,
 * prefixes and listeners are kept statically so they can be given before it starts.
 */
public class SimpleWebServer extends fi.iki.elonen.SimpleWebServer {

    private static final String LOG_TAG = "SimpleWebServer";

    public static final int PORT = 8888;

    /**
     * Copy-on-write lists let serve iterate on the server's request threads while registrations
     * change them, without locking.
     */
    private static final List<File> sPathsToHost = new CopyOnWriteArrayList<File>();
    private static final List<String> sNativeUris = new CopyOnWriteArrayList<String>();
    private static final List<NativeRequestListener> sListeners = new CopyOnWriteArrayList<NativeRequestListener>();
    /**
     * The running instance, or null; start, stop and the synchronized path methods read and write
     * it under the class lock.
     */
    private static SimpleWebServer sServer;

    private SimpleWebServer(String host) {
        super(host, PORT, sPathsToHost, true);
    }

    /**
     * Starts the server if it isn't running, then tells the listener. Nothing is told when it can't
     * start.
     *
     * @param host the host name to listen on; null listens on every interface
     */
    public static void start(String host, ServerListener listener) {
        SimpleWebServer server;
        synchronized (SimpleWebServer.class) {
            if (sServer == null) {
                SimpleWebServer newServer = new SimpleWebServer(host);
                try {
                    // false runs the listening thread as non-daemon; on failure the return below
                    // leaves sServer null, so the next call tries again.
                    newServer.start(SOCKET_READ_TIMEOUT, false);
                } catch (IOException e) {
                    Log.e(LOG_TAG, "start::can't listen on port " + PORT, e);
                    return;
                }
                sServer = newServer;
            }
            server = sServer;
        }
        // The listener is told outside the lock, and also when the server was already running.
        if (listener != null) {
            listener.serverStarted(server);
        }
    }

    @Override
    public void stop() {
        super.stop();
        synchronized (SimpleWebServer.class) {
            // Only the registered instance clears sServer, so stopping an older server leaves a
            // newer one in place.
            if (sServer == this) {
                sServer = null;
            }
        }
    }

    public static synchronized void addPathToHost(String pathToHost) {
        if (pathToHost != null) {
            File folder = new File(pathToHost);
            if (!sPathsToHost.contains(folder)) {
                sPathsToHost.add(folder);
            }
            // A running server also gets the folder in its rootDirs, with its own duplicate check.
            if (sServer != null && !sServer.rootDirs.contains(folder)) {
                sServer.rootDirs.add(folder);
            }
        }
    }

    /**
     * Null entries are skipped by addPathToHost; a null list throws NullPointerException.
     */
    public static void addPathsToHost(List<String> pathsToHost) {
        for (String pathToHost : pathsToHost) {
            addPathToHost(pathToHost);
        }
    }

    /**
     * Also stops serving the folder from a running server.
     */
    public static synchronized void removePathToHost(String pathToHost) {
        if (pathToHost != null) {
            File folder = new File(pathToHost);
            sPathsToHost.remove(folder);
            if (sServer != null) {
                sServer.rootDirs.remove(folder);
            }
        }
    }

    public static void addNativeUri(String nativeUri) {
        // Prefixes are compared exactly with one path segment, so a prefix containing a slash
        // never matches.
        if (nativeUri != null && !sNativeUris.contains(nativeUri)) {
            sNativeUris.add(nativeUri);
        }
    }

    public static void removeNativeUri(String nativeUri) {
        sNativeUris.remove(nativeUri);
    }

    public static void addListener(NativeRequestListener listener) {
        if (listener != null && !sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public static void removeListener(NativeRequestListener listener) {
        sListeners.remove(listener);
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        // For /api/goToPdf, split gives "", "api" and "goToPdf", so segments[1] is the prefix. For
        // "/" it gives an empty array, because split drops trailing empty strings, and the request
        // goes to file serving.
        String[] segments = uri.split("/");
        if (segments.length < 2 || !sNativeUris.contains(segments[1])) {
            return super.serve(session);
        }
        try {
            String data = readBody(session);
            String mimeType = session.getHeaders().get("content-type");
            // Listeners are asked in registration order; the first non-null response wins and the
            // rest are not asked.
            for (NativeRequestListener listener : sListeners) {
                Response response = listener.onNativeRequest(session.getMethod(), uri, mimeType, data);
                if (response != null) {
                    return response;
                }
            }
            return getNotFoundResponse();
        } catch (Exception e) {
            Log.e(LOG_TAG, "serve::native request " + uri + " failed", e);
            return getInternalErrorResponse(String.valueOf(e.getMessage()));
        }
    }

    /**
     * The posted text, the content of a PUT (kept by NanoHTTPD in a temporary file), or the query
     * string of a request without a body.
     */
    private static String readBody(IHTTPSession session) throws IOException, ResponseException {
        Method method = session.getMethod();
        if (method != Method.POST && method != Method.PUT) {
            // Requests other than POST and PUT hand the raw query string to the listeners.
            return session.getQueryParameterString();
        }
        Map<String, String> files = new HashMap<String, String>();
        session.parseBody(files);
        if (files.containsKey("postData")) {
            return files.get("postData");
        }
        // With neither key present the listeners get null.
        return files.containsKey("content") ? FileUtils.readFileToString(new File(files.get("content")), "UTF-8") : null;
    }
}

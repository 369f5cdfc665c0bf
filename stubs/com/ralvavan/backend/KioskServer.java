// Local stand-in for the app's content backend, which can't be had: a small HTTP server on 127.0.0.1
// at the addresses of the app's certificate (stubs/server-data/CERTIFICATE.txt):
//   core URL   /applicationController.php?appCertificate=..&[pattern=..&service=..&]data=<sealed JSON>
//              (GET, or the same pairs as a POST body), answered {"result":{"status":..,"message":..},
//              "data":<sealed answer>}; the calls themselves are KioskBackend's; sso/requireSamlAuthentication,
//              which the app opens in a web view, answers the identity provider's page (HTML) instead;
//   search URL /search/issues/fields, /search/issues/content/_search, /search/pages/content/_search
//              (plain JSON, session token in the query);
//   Kyashu URL /kyashu/KyashuDownload.php?..&ids=..&width=..&height=..[&format=..] and media URL /media/..:
//              placeholder images;
//   /packages/<issueId>/<sourceId>.zip?key=..: the issue package, at the URL a source call gave;
//   /lrs/..: the learning record store the application metadata names (LearningRecordStore).
// Start: KioskServer.start(port) (0: any free port), or main with the port as first argument or the
// system property kiosk.server.port (default 8642). Data folder: system property kiosk.server.data,
// default stubs/server-data.
package com.ralvavan.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Method;
import fi.iki.elonen.NanoHTTPD.Response;

import static fi.iki.elonen.NanoHTTPD.MIME_PLAINTEXT;
import static fi.iki.elonen.NanoHTTPD.newFixedLengthResponse;

public class KioskServer {

    static final String APP_CERTIFICATE = "com.ralvavan.kiosk";
    static final String SERVER_KEY = "kiosk-standin-server-key";
    static final String CORE_PATH = "/applicationController.php";
    static final String SEARCH_PATH = "/search/";
    static final String KYASHU_PATH = "/kyashu/";
    static final String MEDIA_PATH = "/media/";
    static final String PACKAGE_PATH = "/packages/";

    private static final String MIME_JSON = "application/json; charset=utf-8";

    private final Seal _seal = new Seal(SERVER_KEY);
    private final KioskBackend _backend;
    private final LearningRecordStore _lrs;
    private final NanoHTTPD _http;

    private KioskServer(int port, File dataDir) throws IOException {
        _backend = new KioskBackend(dataDir);
        _lrs = new LearningRecordStore(dataDir);
        _http = new NanoHTTPD("127.0.0.1", port) {
            @Override
            public Response serve(IHTTPSession session) {
                return KioskServer.this.serve(session);
            }
        };
    }

    public static KioskServer start(int port) throws IOException {
        KioskServer server = new KioskServer(port, new File(System.getProperty("kiosk.server.data", "stubs/server-data")));
        server._http.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        return server;
    }

    public int getPort() {
        return _http.getListeningPort();
    }

    /** Sets up the application's sign-on through a SAML identity provider (null: none), as its backend is configured. */
    public void setIdentityProvider(String entityId) {
        _backend.setIdentityProvider(entityId);
    }

    /** Sets the session duration (seconds) the application's metadata gives, as its backend is configured (null: the data's). */
    public void setSessionDuration(String seconds) {
        _backend.setSessionDuration(seconds);
    }

    /** The statements the learning record store kept, in the order they came. */
    public List<JsonObject> getStatements() {
        return _lrs.statements();
    }

    public void stop() {
        _http.stop();
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("kiosk.server.port", 8642);
        KioskServer server = start(port);
        System.out.println("Kiosk server stand-in on http://127.0.0.1:" + server.getPort() + "/");
        Thread.currentThread().join();
    }

    private Response serve(IHTTPSession session) {
        String path = session.getUri();
        try {
            if (path.equals(CORE_PATH)) {
                return core(session);
            } else if (path.startsWith(SEARCH_PATH)) {
                return search(session, path.substring(SEARCH_PATH.length()));
            } else if (path.startsWith(KYASHU_PATH) || path.startsWith(MEDIA_PATH)) {
                return image(session);
            } else if (path.startsWith(PACKAGE_PATH)) {
                byte[] zip = _backend.download(path.substring(PACKAGE_PATH.length()), parameters(session.getQueryParameterString()).get("key"));
                return zip == null ? notFound() : newFixedLengthResponse(Response.Status.OK, "application/zip", new ByteArrayInputStream(zip), zip.length);
            } else if (path.startsWith(LearningRecordStore.PATH)) {
                return _lrs.serve(session, path.substring(LearningRecordStore.PATH.length()), body(session));
            }
            return notFound();
        } catch (Exception e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, String.valueOf(e));
        }
    }

    private Response core(IHTTPSession session) throws IOException {
        String query = session.getMethod() == Method.POST ? body(session) : session.getQueryParameterString();
        Map<String, String> parameters = parameters(query);
        JsonObject answer = new JsonObject();
        try {
            String appCertificate = parameters.get("appCertificate");
            if (appCertificate == null) {
                throw new KioskBackend.Refusal(KioskBackend.MISSING_APP_CERTIFICATE, "No appCertificate");
            } else if (!appCertificate.equals(APP_CERTIFICATE)) {
                throw new KioskBackend.Refusal(KioskBackend.BAD_APPLICATION, "Unknown application " + appCertificate);
            }
            JsonObject in = open(parameters.get("data"));
            String pattern = parameters.containsKey("pattern") ? parameters.get("pattern") : in.has("pattern") ? in.get("pattern").getAsString() : "";
            String service = parameters.containsKey("service") ? parameters.get("service") : "";
            if ("sso".equals(pattern) && "requireSamlAuthentication".equals(service)) {
                return newFixedLengthResponse(Response.Status.OK, "text/html; charset=utf-8", _backend.samlPage(in));
            }
            JsonElement data = _backend.call(pattern, service, in, "http://" + host(session));
            answer.add("result", result(KioskBackend.OK, "OK"));
            answer.add("data", _seal.seal(data.toString()));
        } catch (KioskBackend.Refusal refusal) {
            answer.add("result", result(refusal.status, refusal.getMessage()));
        }
        return newFixedLengthResponse(Response.Status.OK, MIME_JSON, answer.toString());
    }

    /** The opened "data" block of a request. */
    private JsonObject open(String data) throws KioskBackend.Refusal {
        try {
            JsonObject sealed = new JsonParser().parse(data).getAsJsonObject();
            JsonObject seal = sealed.getAsJsonObject("seal");
            String text = _seal.open(sealed.get("crypt").getAsString(), seal.get("crypted").getAsString(), seal.get("envKey").getAsString());
            if (text == null) {
                throw new KioskBackend.Refusal(KioskBackend.MALFORMED_DATA, "The data's seal doesn't open");
            }
            return new JsonParser().parse(text).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new KioskBackend.Refusal(KioskBackend.MALFORMED_DATA, "No sealed data");
        }
    }

    private static JsonObject result(int status, String message) {
        JsonObject result = new JsonObject();
        result.addProperty("status", String.valueOf(status));
        result.addProperty("message", message);
        return result;
    }

    private Response search(IHTTPSession session, String call) throws IOException {
        if (!_backend.hasSession(parameters(session.getQueryParameterString()).get("token"))) {
            return newFixedLengthResponse(Response.Status.FORBIDDEN, MIME_JSON, "{\"error\":\"no session\"}");
        }
        JsonElement answer;
        if (call.equals("issues/fields")) {
            answer = KioskBackend.searchFields();
        } else if (call.equals("issues/content/_search")) {
            answer = _backend.searchIssuesContent(new JsonParser().parse(body(session)).getAsJsonObject());
        } else if (call.equals("pages/content/_search")) {
            answer = _backend.searchPagesContent(new JsonParser().parse(body(session)).getAsJsonObject());
        } else {
            return notFound();
        }
        return newFixedLengthResponse(Response.Status.OK, MIME_JSON, answer.toString());
    }

    /** A placeholder image for the first id asked (Kyashu) or the path (media), at the size asked. */
    private Response image(IHTTPSession session) throws IOException {
        Map<String, String> parameters = parameters(session.getQueryParameterString());
        String name = parameters.containsKey("ids") ? parameters.get("ids").split(";")[0] : session.getUri();
        int width = dimension(parameters.get("width"));
        int height = dimension(parameters.get("height"));
        if (width <= 0 && height <= 0) {
            width = 300;
            height = 400;
        } else if (width <= 0) {
            width = height * 3 / 4;
        } else if (height <= 0) {
            height = width * 4 / 3;
        }
        String format = "jpg".equals(parameters.get("format")) ? "jpg" : "png";
        byte[] image = Placeholders.image(name, width, height, format);
        return newFixedLengthResponse(Response.Status.OK, "image/" + ("jpg".equals(format) ? "jpeg" : "png"), new ByteArrayInputStream(image), image.length);
    }

    private static int dimension(String value) {
        try {
            return value == null ? 0 : Math.min(2048, Integer.parseInt(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Response notFound() {
        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
    }

    private String host(IHTTPSession session) {
        String host = session.getHeaders().get("host");
        return host != null ? host : "localhost:" + getPort();
    }

    private static String body(IHTTPSession session) throws IOException {
        String length = session.getHeaders().get("content-length");
        byte[] body = new byte[length != null ? Integer.parseInt(length) : 0];
        new DataInputStream(session.getInputStream()).readFully(body);
        return new String(body, StandardCharsets.UTF_8);
    }

    /**
     * The pairs of a query string or form body. The app escapes no value, so a '+' is a '+' (the
     * Base64 of the sealed data holds some), not a space.
     */
    private static Map<String, String> parameters(String query) throws UnsupportedEncodingException {
        Map<String, String> parameters = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    parameters.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1).replace("+", "%2B"), "UTF-8"));
                }
            }
        }
        return parameters;
    }
}

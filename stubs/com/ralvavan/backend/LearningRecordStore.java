// Local stand-in for the learning record store (a Tin Can / xAPI LRS) that the catalogue's "tincan-lrs"
// application metadata names to the app: served by KioskServer under /lrs/, it keeps the statements sent to
// /lrs/statements (POST: a statement or an array of them; PUT: one, with its statementId) under the basic
// authorization of the entry's username and password.
package com.ralvavan.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Method;
import fi.iki.elonen.NanoHTTPD.Response;

import static fi.iki.elonen.NanoHTTPD.MIME_PLAINTEXT;
import static fi.iki.elonen.NanoHTTPD.newFixedLengthResponse;

final class LearningRecordStore {

    static final String PATH = "/lrs/";

    private static final String MIME_JSON = "application/json; charset=utf-8";

    private final String _authorization;
    private final List<JsonObject> _statements = new CopyOnWriteArrayList<>();

    /** The store of the "tincan-lrs" entry of the data folder's catalogue, with that entry's account. */
    LearningRecordStore(File dataDir) throws IOException {
        byte[] catalog = Files.readAllBytes(new File(dataDir, "catalog.json").toPath());
        JsonObject entry = new JsonParser().parse(new String(catalog, StandardCharsets.UTF_8)).getAsJsonObject()
                .getAsJsonObject("application").getAsJsonObject("metadata").getAsJsonObject("tincan-lrs");
        String account = entry.get("username").getAsString() + ":" + entry.get("password").getAsString();
        _authorization = "Basic " + Base64.getEncoder().encodeToString(account.getBytes(StandardCharsets.UTF_8));
    }

    /** The statements kept, in the order they came. */
    List<JsonObject> statements() {
        return new ArrayList<>(_statements);
    }

    /** Answers a call to the resource under PATH, its body given. */
    Response serve(IHTTPSession session, String resource, String body) {
        // Unlike an xAPI LRS, which answers a request without an X-Experience-API-Version header
        // with 400, this stub never checks that header.
        if (!_authorization.equals(session.getHeaders().get("authorization"))) {
            return newFixedLengthResponse(Response.Status.UNAUTHORIZED, MIME_PLAINTEXT, "Unknown account");
        } else if (!resource.equals("statements")) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
        }
        JsonArray statements = new JsonArray();
        JsonElement in = new JsonParser().parse(body);
        if (in.isJsonArray()) {
            statements = in.getAsJsonArray();
        } else {
            statements.add(in);
        }
        JsonArray ids = new JsonArray();
        for (JsonElement element : statements) {
            JsonObject statement = element.getAsJsonObject();
            if (!statement.has("id")) {
                // A PUT without statementId is kept here under a random id, where an xAPI LRS
                // answers it with 400.
                String id = session.getParameters().containsKey("statementId") ? session.getParameters().get("statementId").get(0) : UUID.randomUUID().toString();
                statement.addProperty("id", id);
            }
            _statements.add(statement);
            ids.add(statement.get("id"));
        }
        return session.getMethod() == Method.PUT ? newFixedLengthResponse(Response.Status.NO_CONTENT, MIME_PLAINTEXT, "")
                : newFixedLengthResponse(Response.Status.OK, MIME_JSON, ids.toString());
    }
}

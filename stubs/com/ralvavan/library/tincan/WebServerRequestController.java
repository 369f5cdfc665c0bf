// Stand-in for the request controller of the tincan library (com.ralvavan.library.tincan, which can't be
// had), the one KioskUtils.startReader names to the reader for its quizzes: each statement a quiz submits
// (LEQuizz: a map of EDUCATION_DATAMAP_ values) goes to the learning record store the map names, as an xAPI
// statement POSTed to its "statements" resource with the store's basic authorization, one at a time in the
// order they come, off the main thread. The web quizzes' requests that QuizzWebServer relays are left to it
// to forward as they are.
package com.ralvavan.library.tincan;

import android.util.Base64;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.ralvavan.utils.web.server.QuizzWebServerControllerListener;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import fi.iki.elonen.NanoHTTPD;

/**
 * Builds an xAPI statement from each quiz map and sends it as a POST to the map's endpoint plus
 * "statements". The statement carries the actor, verb, object and context, and a result only when
 * the success key is present. Sending runs on one shared background thread, in the order the maps
 * arrive, with basic authorization made from the map's username and password. Failures and non-2xx
 * answers are only logged. The session overload of onRequestReceived always returns true, and the
 * other two callbacks do nothing.
 */
public class WebServerRequestController implements QuizzWebServerControllerListener {

    private static final String LOG_TAG = "WebServerRequestCtrl";

    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor();

    @Override
    public boolean onRequestReceived(NanoHTTPD.IHTTPSession parms) {
        // The relay forwards the request to the store itself.
        return true;
    }

    @Override
    public void onRequestSaved(List<String> savedFilePath) {
    }

    @Override
    public void onRequestReceived(String contentType, String method, String data, Map<String, String> headers) {
    }

    @Override
    public void onRequestReceived(final Map<String, Object> objectsReceived) {
        final String endpoint = (String) objectsReceived.get("EDUCATION_DATAMAP_ENDPOINT");
        final String account = objectsReceived.get("EDUCATION_DATAMAP_USERNAME") + ":" + objectsReceived.get("EDUCATION_DATAMAP_PASSWORD");
        final byte[] statement = statement(objectsReceived).toString().getBytes(StandardCharsets.UTF_8);
        SENDER.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(endpoint + "statements").openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("X-Experience-API-Version", "1.0.3");
                    connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(account.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(statement);
                    }
                    if (connection.getResponseCode() / 100 != 2) {
                        Log.w(LOG_TAG, "The store refused a statement: " + connection.getResponseCode());
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    Log.w(LOG_TAG, "No statement sent to " + endpoint + ": " + e);
                }
            }
        });
    }

    /** The xAPI statement of a quiz's map: its actor, verb, object, result and context. */
    private static JsonObject statement(Map<String, Object> map) {
        JsonObject actor = new JsonObject();
        actor.addProperty("name", (String) map.get("EDUCATION_DATAMAP_ACTOR_NAME"));
        actor.addProperty("mbox", "mailto:" + map.get("EDUCATION_DATAMAP_ACTOR_MBOX"));
        JsonObject verb = new JsonObject();
        verb.addProperty("id", (String) map.get("EDUCATION_DATAMAP_VERB_ID"));
        verb.add("display", language(map.get("EDUCATION_DATAMAP_VERB_DISPLAY")));
        JsonObject definition = new JsonObject();
        definition.add("name", language(map.get("EDUCATION_DATAMAP_OBJECT_DEFINITION_NAME")));
        definition.add("description", language(map.get("EDUCATION_DATAMAP_OBJECT_DEFINITION_DESCRIPTION")));
        JsonObject object = new JsonObject();
        object.addProperty("id", (String) map.get("EDUCATION_DATAMAP_OBJECT_ID"));
        object.add("definition", definition);
        JsonObject context = new JsonObject();
        context.add("contextActivities", new JsonObject());
        context.getAsJsonObject("contextActivities").add("grouping", activities(map.get("EDUCATION_DATAMAP_GROUPING_ID")));
        if (map.containsKey("EDUCATION_DATAMAP_PARENT_ID")) {
            context.getAsJsonObject("contextActivities").add("parent", activities(map.get("EDUCATION_DATAMAP_PARENT_ID")));
        }
        JsonObject statement = new JsonObject();
        statement.add("actor", actor);
        statement.add("verb", verb);
        statement.add("object", object);
        statement.add("context", context);
        if (map.containsKey("EDUCATION_DATAMAP_RESULT_SUCESS")) {
            JsonObject result = new JsonObject();
            result.addProperty("success", (Boolean) map.get("EDUCATION_DATAMAP_RESULT_SUCESS"));
            result.addProperty("completion", (Boolean) map.get("EDUCATION_DATAMAP_RESULT_COMPLETION"));
            if (map.containsKey("EDUCATION_DATAMAP_RESULT_SCORE")) {
                JsonObject score = new JsonObject();
                score.addProperty("raw", (Number) map.get("EDUCATION_DATAMAP_RESULT_SCORE"));
                score.addProperty("min", (Number) map.get("EDUCATION_DATAMAP_RESULT_SCORE_MIN"));
                score.addProperty("max", (Number) map.get("EDUCATION_DATAMAP_RESULT_SCORE_MAX"));
                result.add("score", score);
            }
            statement.add("result", result);
        }
        return statement;
    }

    private static JsonObject language(Object text) {
        JsonObject map = new JsonObject();
        map.addProperty("en-US", text != null ? text.toString() : "");
        return map;
    }

    private static JsonArray activities(Object id) {
        JsonObject activity = new JsonObject();
        activity.add("id", new JsonPrimitive(String.valueOf(id)));
        JsonArray activities = new JsonArray();
        activities.add(activity);
        return activities;
    }
}

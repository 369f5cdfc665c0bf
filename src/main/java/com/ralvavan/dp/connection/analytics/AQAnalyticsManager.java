/*
 * Posts analytics events to a REST endpoint as a URL-encoded form. The one-argument sendEvent
 * reads the session token from the connection manager's user data and passes it to the
 * two-argument form. That form starts an AsyncTask which serialises the event with the shared
 * Gson, wraps the result in a messages array and posts it to the messages URL, with the token as
 * the access_token query parameter. Because OkHttp enqueues the call, the response is handled on
 * OkHttp's callback thread after the background task has returned, and its headers and body are
 * only printed.
 */
package com.ralvavan.dp.connection.analytics;

import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.ConnectionManager;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AQAnalyticsManager
{

    public static final String                   ANALYTICS_TOKEN_KEY       = "access_token";
    public static final String                   ANALYTICS_SOURCE_KEY      = "json_source";
    public static final String                   ANALYTICS_COUNT_KEY       = "nb_messages";
    public static final String                   ANALYTICS_EVENTS_LIST_KEY = "messages";
    /**
     * Constant used to perform the REST requests
     */
    public static final String                   ANALYTICS_URL             = "https://203.0.113.10:8010" + "/messages/";

    /**
     * One Gson instance is shared by every request and handed to each event's getJsonEvent.
     */
    public              Gson                     _gson                     = new Gson();

    public              ConnectionManager        _connectionManager;


    public AQAnalyticsManager(ConnectionManager connectionManager)
    {
        _connectionManager = connectionManager;
    }

    public void sendEvent(IAQEvents eventsInterface)
    {
        // The token is read from the user data at the moment of each call, not once when the
        // manager is built.
        sendEvent(_connectionManager.getUserData().getSessionToken(), eventsInterface);
    }


    public void sendEvent(final String sessionToken, final IAQEvents eventsInterface)
    {
        new AsyncTask<Void, Void, Void>()
        {

            @Override
            protected Void doInBackground(Void... params)
            {
                OkHttpClient client = new OkHttpClient();
                FormBody.Builder formBody = new FormBody.Builder();
                // Each request carries exactly one event: if getJsonEvent returns {"type":"Read"},
                // json_source becomes { "messages": [{"type":"Read"}] }.
                formBody.add(ANALYTICS_SOURCE_KEY, "{ \"" + ANALYTICS_EVENTS_LIST_KEY + "\": [" + eventsInterface.getJsonEvent(_gson) + "] }");
                // The count field is always sent as the fixed string 1000, whatever the number of
                // events.
                formBody.add(ANALYTICS_COUNT_KEY, "1000");

                Request request = new Request.Builder()
                        .url(buildFinalUri(sessionToken).toString())
                        .post(formBody.build())
                        .build();

                // enqueue returns at once, so doInBackground finishes before any response arrives.
                client.newCall(request).enqueue(new Callback()
                {

                    @Override
                    public void onFailure(Call call, IOException e)
                    {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException
                    {
                        // Non-2xx responses throw inside the callback, so their headers and body
                        // are never printed.
                        if (!response.isSuccessful())
                            throw new IOException("Unexpected code " + response);

                        Headers responseHeaders = response.headers();
                        for (int i = 0, size = responseHeaders.size(); i < size; i++)
                        {
                            System.out.println(responseHeaders.name(i) + ": " + responseHeaders.value(i));
                        }

                        System.out.println(response.body().string());
                    }
                });


                return null;
            }
        }.execute();
    }

    public Uri buildFinalUri(String sessionToken)
    {
        // A token abc yields the base URL followed by ?access_token=abc, and appendQueryParameter
        // percent-encodes the token.
        Uri uri = Uri.parse(ANALYTICS_URL).buildUpon().appendQueryParameter(ANALYTICS_TOKEN_KEY, sessionToken).build();
        return uri;
    }

    /**
     * Each setter returns an IAQEvents so calls can be chained, and the string constants are the
     * values meant for setType.
     */
    public interface IAQEvents
    {

        String AQ_TYPE_INSTALL        = "AppInstallation";
        String AQ_TYPE_SESSION        = "Session";
        String AQ_TYPE_READ           = "Read";
        String AQ_TYPE_DOWNLOAD       = "Download";
        String AQ_TYPE_SUBSCRIPTION   = "Subscription";
        String AQ_TYPE_OS             = "Os";
        String AQ_TYPE_FREE_CONTENT   = "FreeContent";
        String AQ_TYPE_RESOLUTION     = "ScreenResolution";
        String AQ_TYPE_SEARCH         = "Search";
        String AQ_TYPE_SALE           = "Sale";
        String AQ_TYPE_DEVICE         = "Device";

        /**
         * Set the type of the event
         *
         * @param type the type of the event
         * @return the IAQEvents
         */
        @NonNull
        IAQEvents setType(String type);


        @NonNull
        IAQEvents setAppId(String appId);

        @NonNull
        IAQEvents setTimestamp(long timestamp);

        @NonNull
        String getJsonEvent(Gson gson);


    }

}

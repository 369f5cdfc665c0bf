// Stand-in for com.flurry.android.FlurryAgent, the Flurry analytics SDK, which no registry serves:
// it keeps the session and settings its callers give and writes the events to the log when logging
// is on; nothing is sent anywhere.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent
{
    private static final String TAG = "FlurryAgent";

    private static String sApiKey;
    private static boolean sLogEnabled;
    private static boolean sLogEvents;
    private static int sLogLevel = Log.WARN;
    private static boolean sReportLocation = true;
    private static boolean sUseHttps;

    private FlurryAgent()
    {
    }

    public static void setReportLocation(boolean reportLocation)
    {
        sReportLocation = reportLocation;
    }

    public static void setUseHttps(boolean useHttps)
    {
        sUseHttps = useHttps;
    }

    public static void setLogEnabled(boolean logEnabled)
    {
        sLogEnabled = logEnabled;
    }

    public static void setLogEvents(boolean logEvents)
    {
        sLogEvents = logEvents;
    }

    public static void setLogLevel(int logLevel)
    {
        sLogLevel = logLevel;
    }

    public static void onStartSession(Context context, String apiKey)
    {
        sApiKey = apiKey;
        log("session started for " + apiKey + " (https " + sUseHttps + ", location " + sReportLocation + ")");
    }

    public static void onEndSession(Context context)
    {
        log("session ended for " + sApiKey);
        sApiKey = null;
    }

    public static void logEvent(String eventId)
    {
        logEvent(eventId, null);
    }

    public static void logEvent(String eventId, Map<String, String> parameters)
    {
        // Events outside a session are dropped, as the SDK does.
        if (sApiKey != null && sLogEvents)
        {
            log("event " + eventId + (parameters == null ? "" : " " + parameters));
        }
    }

    private static void log(String message)
    {
        if (sLogEnabled)
        {
            Log.println(sLogLevel, TAG, message);
        }
    }
}

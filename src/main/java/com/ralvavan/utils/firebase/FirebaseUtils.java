package com.ralvavan.utils.firebase;

import android.content.Context;
import android.support.annotation.Nullable;

import com.google.firebase.FirebaseApp;

import java.util.Map;

public class FirebaseUtils {

    public interface FirebaseListener {
        void onTokenReceived(String token, @Nullable FirebaseApp firebaseApp);
    }

    /**
     * Who sent a push: the app's own backend sends its payload as JSON under "aps".
     */
    public enum PushType {
        RALVAVAN, OTHER;

        public static PushType fromPushData(Map<String, String> data) {
            // Null data, or data without "aps", gives OTHER.
            return data != null && data.containsKey("aps") ? RALVAVAN : OTHER;
        }
    }

    private static final String PREFS_NAME = "FirebaseUtils";
    private static final String PREFS_TOKEN_KEY = "token";

    /**
     * Keeps the device token Firebase handed to the app's messaging service (onNewToken).
     */
    public static void saveToken(Context context, String token) {
        // apply writes in the background, but a read in this process sees the new token at once.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(PREFS_TOKEN_KEY, token).apply();
    }

    /**
     * Starts Firebase from the app's configuration (google-services values) and hands the device
     * token to the listener: the last one Firebase gave the messaging service, null before that;
     * the app is null when Firebase is not configured.
     */
    public static void getToken(Context context, FirebaseListener listener) {
        // Initialises only when no app exists, since initialising the default app twice throws.
        // initializeApp gives null when the app has no Firebase configuration.
        FirebaseApp app = FirebaseApp.getApps(context).isEmpty() ? FirebaseApp.initializeApp(context) : FirebaseApp.getInstance();
        // The listener is called on the caller's thread, before getToken returns.
        listener.onTokenReceived(context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(PREFS_TOKEN_KEY, null), app);
    }
}

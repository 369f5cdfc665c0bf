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
            return data != null && data.containsKey("aps") ? RALVAVAN : OTHER;
        }
    }

    /**
     * Starts Firebase from the app's configuration (google-services values) and hands the device
     * token to the listener. The token comes from the Firebase instance-id library, which this
     * build does not ship, so it is null; the app is null too when Firebase is not configured.
     */
    public static void getToken(Context context, FirebaseListener listener) {
        FirebaseApp app = FirebaseApp.getApps(context).isEmpty() ? FirebaseApp.initializeApp(context) : FirebaseApp.getInstance();
        listener.onTokenReceived(null, app);
    }
}

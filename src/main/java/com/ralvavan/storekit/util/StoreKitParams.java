package com.ralvavan.storekit.util;

import android.content.Context;

import com.ralvavan.kiosk.R;

/**
 * Static accessors for the StoreKit login settings, read from resources on each call.
 */
public class StoreKitParams {

    /**
     * When true the user must sign in on the splash screen before reaching the store.
     */
    public static boolean isLoginForced(Context context) {
        // Read from resources on every call, nothing is cached, so each call follows the current
        // configuration.
        return context.getResources().getBoolean(R.bool.storekit_is_login_forced);
    }

    /**
     * When true the forced login screen offers to skip it.
     */
    public static boolean canSkipLogin(Context context) {
        return context.getResources().getBoolean(R.bool.storekit_can_skip_login);
    }
}

package com.ralvavan.framework.utils;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Process-wide set-up of the framework: the application context and the application's BuildConfig class.
 */
public class AFramework {

    /**
     * Both stay null until init runs.
     */
    private static Context sContext;
    private static Class sBuildConfig;

    /**
     * Called once from Application.onCreate.
     *
     * @param context     any context; its application context is kept
     * @param buildConfig the application's BuildConfig class
     */
    public static void init(@NonNull Context context, Class buildConfig) {
        // Only the application context is kept, so this static field does not hold an Activity
        // past its life.
        sContext = context.getApplicationContext();
        sBuildConfig = buildConfig;
    }
}

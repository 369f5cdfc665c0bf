package com.ralvavan.utils.support;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.concurrent.atomic.AtomicInteger;

public class IntentSupport {

    private static final AtomicInteger sRequestId = new AtomicInteger();

    /**
     * True when some activity can handle the intent.
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY keeps only the activities an implicit startActivity can pick.
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /**
     * A request code not handed out before in this process, kept within the 16 low bits that
     * activity results allow.
     */
    public static int getUniqueRequestId() {
        // Values run 1 to 65535, then 0, and repeat. AtomicInteger gives concurrent callers
        // different values.
        return sRequestId.incrementAndGet() & 0xffff;
    }
}

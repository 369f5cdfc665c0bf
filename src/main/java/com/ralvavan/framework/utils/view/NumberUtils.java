/*
 * Parses decimal strings to float or to rounded int, returning 0 for an empty string and -1 when
 * parsing fails.
 */
package com.ralvavan.framework.utils.view;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

public class NumberUtils {

    private static final boolean LOG = false;
    private static final String LOG_TAG = "AquaNumberFormatError";

    /**
     * Math.round rounds half up, so "2.5" gives 3, and a parse failure stays -1.
     */
    public static int convertStringToInt(final @NonNull String value) {
        return Math.round(convertStringToFloat(value));
    }

    /**
     * TextUtils.isEmpty treats null as empty, so null also yields 0 even though it is annotated
     * NonNull.
     */
    public static float convertStringToFloat(final @NonNull String value) {
        Float tmpValue;
        float floatValue = 0;
        if (!TextUtils.isEmpty(value)) {
            try {
                tmpValue = Float.valueOf(value);
                floatValue = (tmpValue != null) ? tmpValue : -1;
            } catch (NumberFormatException nfe) {
                Log.e(LOG_TAG, nfe.getMessage());
                floatValue = -1;
            }
        }
        return floatValue;
    }
}

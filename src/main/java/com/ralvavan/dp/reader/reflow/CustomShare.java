package com.ralvavan.dp.reader.reflow;

import android.content.Context;

/**
 * Abstract class to manage alternative behaviour when the share button is clicked.
 *
 */
public abstract class CustomShare {
    /**
     * Custom share event received
     * @param context
     * @param subject
     * @param body
     * @return true if you consumed the event
     */
    public abstract boolean onShareEvent(Context context, String subject, String body);
}

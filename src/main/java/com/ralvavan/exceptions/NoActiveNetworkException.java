/*
 * An IOException whose message is the localized no-active-connection error string, read through
 * the Context passed to its constructor.
 */
package com.ralvavan.exceptions;

import android.content.Context;

import com.ralvavan.framework.R;

import java.io.IOException;

public class NoActiveNetworkException extends IOException {

    private static final long serialVersionUID = -2291089846094302682L;

    public NoActiveNetworkException(Context context) {
        super(context.getString(R.string.error_no_active_connection));
    }
}

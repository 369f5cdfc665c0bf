/*
 * An IOException whose message is the localized no-connection error string, read through the
 * Context passed to its constructor.
 */
package com.ralvavan.exceptions;

import android.content.Context;

import com.ralvavan.framework.R;

import java.io.IOException;

public class NoNetworkException extends IOException {

    private static final long serialVersionUID = -8268427125305196663L;

    public NoNetworkException(Context context) {
        super(context.getString(R.string.error_no_connection));
    }
}

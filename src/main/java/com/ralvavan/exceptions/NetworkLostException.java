/*
 * An IOException whose message is the localized connection-lost error string, looked up through
 * the given Context when built.
 */
package com.ralvavan.exceptions;

import android.content.Context;

import com.ralvavan.framework.R;

import java.io.IOException;

public class NetworkLostException extends IOException {

    private static final long serialVersionUID = -1172444664405479391L;

    public NetworkLostException(Context context) {
        super(context.getString(R.string.error_connection_lost));
    }
}

/*
 * An IOException whose message is the localized unzip I/O error string, read through the Context
 * passed to its constructor.
 */
package com.ralvavan.exceptions;

import android.content.Context;

import com.ralvavan.framework.R;

import java.io.IOException;

public class UnzipIOException extends IOException {

    private static final long serialVersionUID = -2005993858315672229L;

    public UnzipIOException(Context context) {
        super(context.getString(R.string.unzip_ioerror));
    }

}

/*
 * An IOException whose message is the localized not-enough-space error string, read through the
 * Context passed to its constructor.
 */
package com.ralvavan.exceptions;

import android.content.Context;

import com.ralvavan.framework.R;

import java.io.IOException;

public class NoSpaceAvailableException extends IOException {

    private static final long serialVersionUID = -4470109392852861130L;

    public NoSpaceAvailableException(Context context) {
        super(context.getString(R.string.error_not_enough_space_sdard));
    }

}

package com.ralvavan.dp.reader.gui.browsebar;

import android.content.Context;

import com.ralvavan.dp.reader.glasspane.DebugBar;

/**
 * Only forwards to the debug view constructor.
 */
public class DebugBarOld
        extends DebugBar.DebugView {
    /**
     * Instantiates a new debug bar.
     *
     * @param ctx the ctx
     */
    public DebugBarOld(Context ctx) {
        super(ctx);
    }
}

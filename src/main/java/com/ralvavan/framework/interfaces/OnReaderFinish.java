package com.ralvavan.framework.interfaces;

import android.content.Intent;

/**
 * Listener, registered through DispatchListenersManager, told when a reader finishes.
 */
public interface OnReaderFinish {

    /**
     * @param resultIntent the result the reader finishes with
     */
    void onReaderFinish(Intent resultIntent);
}

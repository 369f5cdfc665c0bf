package com.ralvavan.storekit.controller.listener.restore;

import com.ralvavan.storekit.controller.implement.restore.RestoreErrorType;

/**
 * Listener that is notified on different restore related events.
 */
public interface RestoreListener {

    /**
     * Called when the restoration has started.
     *
     * @param numberOfItems number of skus to restore
     */
    public void onRestoreStarted(int numberOfItems);

    /**
     * Called when the restoration has finished.
     *
     * @param restoreErrorType error type
     */
    public void onRestoreFinished(RestoreErrorType restoreErrorType);

    /**
     * Called when the restoration has progressed.
     *
     * @param successful    true if this item restoration was successful
     * @param progress      progress
     * @param numberOfItems number of items to restore
     */
    public void onProgress(boolean successful, int progress, int numberOfItems);
}

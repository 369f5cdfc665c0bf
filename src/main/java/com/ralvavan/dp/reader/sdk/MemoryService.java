package com.ralvavan.dp.reader.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

/**
 * Service for the memory issues.<br/>
 *     Checks memory available and dispatches low memory.
 */
public interface MemoryService extends EngineService {

    /**
     * Add a low memory listener to be called when memory is low.
     * @param listener the listener to add.
     */
    void addLowMemoryListener(@NonNull OnLowMemoryListener listener);

    /**
     * Remove a previously added low memory listener.
     * @param listener the listener to remove.
     */
    void removeLowMemoryListener(@NonNull OnLowMemoryListener listener);

    /**
     * Listener for memory issues to be notified upon low memory event.
     */
    interface OnLowMemoryListener {
        /**
         * Called when the memory is low.
         * Memory state is represented by the {@code percentAvailable}.
         * @param percentAvailable the percentage of available memory.
         * @param allocatedMemory the allocated memory, or total memory used by the app.
         * @param availableMemory the available memory.
         */
        @UiThread
        void onLowMemory(float percentAvailable, long allocatedMemory, long availableMemory);
    }
}

/*
 * Relays low-memory notifications from a MemoryAppChecker to the listeners registered through the
 * MemoryService interface. The constructor subscribes this object to the checker. Each checker
 * callback to onLowMemory is passed unchanged to every registered listener by performLowMemory.
 * onReaderContextFinish unsubscribes from the checker and closes it, after which the checker sends
 * no more notifications here.
 */
package com.ralvavan.dp.reader.sdk;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.ralvavan.framework.utils.memory.MemoryAppChecker;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implementation of {@link MemoryService}.<br/>
 *     Can be used by the app to checks memory available and dispatches low memory.
 *
 */
public class MemoryServiceImpl implements MemoryService, MemoryAppChecker.OnLowMemoryListener {

    /**
     * Copy-on-write so that a listener may add or remove listeners while performLowMemory is
     * looping; the loop works on the snapshot taken when it started.
     */
    private CopyOnWriteArrayList<OnLowMemoryListener> _listeners;
    private MemoryAppChecker _appChecker;
    private Activity _container;

    public MemoryServiceImpl(Activity container) {
        _listeners = new CopyOnWriteArrayList<>();

        _appChecker = new MemoryAppChecker();
        _appChecker.addLowMemoryListener(this);

        _container = container;
    }

    @Override
    public void addLowMemoryListener(@NonNull OnLowMemoryListener listener) {
        // A null listener is ignored despite the annotation, so passing null gives no error and
        // adds no entry.
        if (listener != null) {
            _listeners.add(listener);
        }
    }

    @Override
    public void removeLowMemoryListener(@NonNull OnLowMemoryListener listener) {
        if (listener != null) {
            _listeners.remove(listener);
        }
    }

    private void performLowMemory(float percentAvailable, long allocatedMemory, long availableMemory) {
        for (OnLowMemoryListener listener : _listeners) {
            listener.onLowMemory(percentAvailable, allocatedMemory, availableMemory);
        }
    }

    // ------------------------------------------------------------------------- //
    // ----------------------            LISTENERS             ----------------- //
    // ------------------------------------------------------------------------- //

    // EngineService

    @Override
    public void onReaderContextFinish() {
        _appChecker.removeLowMemoryListener(this);
        _appChecker.close();
    }

    @Override
    public void onLowMemory(float percentAvailable, long allocatedMemory, long availableMemory) {
        performLowMemory(percentAvailable, allocatedMemory, availableMemory);
    }
}

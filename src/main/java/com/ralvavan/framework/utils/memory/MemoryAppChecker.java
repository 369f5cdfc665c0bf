/*
 * Polls the app's heap use on the main thread and tells registered listeners when the free share
 * of the maximum heap drops to a threshold. The constructor runs the first check at once; each
 * check then schedules the next one through a main-looper Handler, so checks repeat until close()
 * removes the pending callback. Listeners are called on every check that stays below the
 * threshold, not just once.
 */
package com.ralvavan.framework.utils.memory;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

public class MemoryAppChecker
{

    // Allow customization
    public static float LOW_MEMORY_THRESHOLD_PERCENT = 20;
    // Delay in second
    public static float CHECK_MEMORY_FREQ_SECONDS = 3;

    private boolean _isClosed = false;

    public static interface OnLowMemoryListener
    {
        public void onLowMemory(float percentAvailaible, long allocated, long maxAllocated);
    }

    private CopyOnWriteArrayList<OnLowMemoryListener> _listeners;
    private Handler _memoryHandler;

    private Runnable _checkRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            checkAppMemory();
        }
    };

    /**
     * The first check runs on the constructing thread; later checks run on the main thread.
     */
    public MemoryAppChecker()
    {
        _listeners = new CopyOnWriteArrayList<OnLowMemoryListener>();

        _memoryHandler = new Handler(Looper.getMainLooper());

        checkAppMemory();
    }

    private void checkAppMemory()
    {
        try
        {
            long maxMemory = Runtime.getRuntime().maxMemory();
            long allocatedMemory = Runtime.getRuntime().totalMemory();
            // Uses totalMemory, the heap currently reserved, against maxMemory: with a max of 256
            // MB and 220 MB reserved, 100 * (1 - 0.859) gives about 14.1, which is below 20 and
            // triggers listeners.
            float percentAvailaible = 100f * (1 - (allocatedMemory / (float) maxMemory));

            if (percentAvailaible <= LOW_MEMORY_THRESHOLD_PERCENT)
            {
                performLowMemory(percentAvailaible, allocatedMemory, maxMemory);
            }

            // Reposting here keeps the polling loop alive; the delay is re-read from the static
            // field each time.
            _memoryHandler.postDelayed(_checkRunnable, (int) (CHECK_MEMORY_FREQ_SECONDS * 1000));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void performLowMemory(float percentAvailaible, long allocatedMemory, long maxMemory)
    {
        for (OnLowMemoryListener listener : _listeners)
        {
            listener.onLowMemory(percentAvailaible, allocatedMemory, maxMemory);
        }
    }

    public void addLowMemoryListener(OnLowMemoryListener listener)
    {
        if (listener != null)
        {
            _listeners.add(listener);
        }
    }

    public void removeLowMemoryListener(OnLowMemoryListener listener)
    {
        if (listener != null)
        {
            _listeners.remove(listener);
        }
    }

    /**
     * Removing the callback stops the loop; listeners are cleared first so no further
     * notifications reach them.
     */
    public void close()
    {
        _listeners.clear();
        _isClosed = true;
        _memoryHandler.removeCallbacks(_checkRunnable);
    }

}

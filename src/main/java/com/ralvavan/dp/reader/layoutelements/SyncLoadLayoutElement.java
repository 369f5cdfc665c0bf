package com.ralvavan.dp.reader.layoutelements;

import android.content.Context;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

/**
 * Abstract class for the a time to load element.
 *
 */
public abstract class SyncLoadLayoutElement<T extends LayoutElementDescription>
        extends LayoutElement<T> {

    protected LayoutElementSyncLoadListener _syncLoadListener;

    public SyncLoadLayoutElement(Context context) {
        super(context);
    }

    /**
     * Subclasses load asynchronously by default and report completion through the sync load
     * listener.
     */
    @Override
    public boolean needTimeToLoad() {
        return true;
    }

    /**
     * Set the listener notified when the loading ends.
     *
     * @param syncLoadListener the listener
     */
    public void setSyncLoadListener(LayoutElementSyncLoadListener syncLoadListener) {
        // Only one listener is kept, and setting a new one replaces the previous one. Null clears
        // it.
        _syncLoadListener = syncLoadListener;
    }

    public LayoutElementSyncLoadListener getSyncLoadListener() {
        return _syncLoadListener;
    }

    /**
     * Listener to be aware of the end of the loading of the Layout Element
     *
     */

    public interface LayoutElementSyncLoadListener {

        /**
         * Called once the element has finished loading.
         */
        void onLoadingEnd(SyncLoadLayoutElement<?> layoutElement);

    }

}

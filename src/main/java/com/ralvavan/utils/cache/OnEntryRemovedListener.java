package com.ralvavan.utils.cache;

import android.graphics.Bitmap;

/**
 * Callback for bitmaps evicted from BitmapCache, held only weakly by the cache.
 */
public interface OnEntryRemovedListener {
	
	/**
	 * Method called by the {@link BitmapCache} when an entry is associated with this listener.
	 */
	public void onEntryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue);

}

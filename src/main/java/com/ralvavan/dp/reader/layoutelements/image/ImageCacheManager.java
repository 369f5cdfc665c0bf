package com.ralvavan.dp.reader.layoutelements.image;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * A simple bitmap cache manager<br>
 * It uses a hash map of soft references so the GC can clear cached bitmaps when memory is needed.
 * 
 */
public class ImageCacheManager {

    /** The singleton instance **/
    private static ImageCacheManager _instance;
    /** The actual cache **/
    private final HashMap<String, SoftReference<Bitmap>> mSoftCache = new HashMap<String, SoftReference<Bitmap>>();

    /**
     * Returns the instance of this manager
     * 
     * @return The instance of this manager
     */
    public static ImageCacheManager getInstance() {
        // The instance is created lazily on first call, with no synchronization.
        if (_instance == null) {
            _instance = new ImageCacheManager();
        }
        return _instance;
    }

    /**
     * Returns the bitmap to the given URL, null if not present in cache
     * 
     * @param url
     *            The URL of the image we want present in cache
     * @return The image to the given URL, null if not present in cache
     */
    public Bitmap get(String url) {
        Bitmap bitmap;
        // A missing key and a cleared reference both yield null, so callers cannot tell an absent
        // entry from one the GC reclaimed.
        SoftReference<Bitmap> bitmapReference = mSoftCache.get(url);
        if (bitmapReference == null) {
            bitmap = null;
        } else {
            bitmap = bitmapReference.get();
            // The referent was cleared by the GC, so the stale entry is dropped to keep the map
            // from growing with empty references.
            if (bitmap == null) {
                mSoftCache.remove(url);
            }
        }
        return bitmap;
    }

    /**
     * Puts the image to the given URL in the cache map
     * 
     * @param url
     *            The URL of the image we want a cache ref of
     * @param bitmap
     *            The image to put in the cache map
     */
    public void put(String url, Bitmap bitmap) {
        // Putting the same URL again replaces the previous reference.
        mSoftCache.put(url, new SoftReference<Bitmap>(bitmap));
    }

    /**
     * Flushes the current cache
     */
    public void flush() {
        mSoftCache.clear();
    }
}

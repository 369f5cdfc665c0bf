/*
 * Caches decoded tile bitmaps in an LRU cache whose budget is measured in bytes, keyed by an
 * integer that each subclass derives from tile coordinates through getCacheKey. claim and ready
 * look tiles up in the cache, offer stores full-size tiles handed back, and onGridDisposed empties
 * it.
 */
package com.ralvavan.framework.utils.widgets.tiledimage;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.LruCache;

import java.util.Stack;

public abstract class AbsCachedTileAdapter implements TileAdapter {

    /**
     * Cache budget in bytes: 1024 * 1024 * 32 = 33,554,432, checked against sizeOf below.
     */
    public static final int CACHE_SIZE = 1024 * 1024 * 32;

    LruCache<Integer, Bitmap> _cache;
    protected int _tileSize;
    protected float _density;
    Stack<Bitmap> _bin = new Stack<>();

    @SuppressWarnings("JavaDoc")
    public AbsCachedTileAdapter(int tileSize, float density) {
        _tileSize = tileSize;
        _density = density;

        _cache = new LruCache<Integer, Bitmap>(CACHE_SIZE) {
            @Override
            protected int sizeOf(Integer key, Bitmap value) {
                // Entries weigh their byte count, so the cap is a memory budget; a 256x256
                // ARGB_8888 tile counts 262,144 bytes, so about 128 such tiles fit.
                return value.getByteCount();
            }

            @Override
            protected void entryRemoved(boolean evicted, Integer key, Bitmap oldValue, Bitmap newValue) {
            }
        };
    }

    @Override
    public int getTileSize() {
        return _tileSize;
    }

    @Override
    public float getDensity() {
        return _density;
    }


    /**
     * Allocates a fresh ARGB_8888 bitmap of the requested size; subclasses use it as a decode
     * target.
     */
    protected Bitmap getRecyclable(int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Returns the cached tile or null; a hit also marks the entry most recently used.
     */
    @Override
    public @Nullable Bitmap claim(int x, int y) {
        int cacheKey = getCacheKey(x, y);
        return _cache.get(cacheKey);
    }

    protected abstract int getCacheKey(int x, int y);

    @Override
    public void offer(int x, int y, @NonNull Bitmap reusable) {
        int cacheKey = getCacheKey(x, y);

        // Only full-size tiles are kept in the cache
        if (reusable.getWidth() == _tileSize && reusable.getHeight() == _tileSize) {
            _cache.put(cacheKey, reusable);
        }
    }

    @Override
    public boolean ready(int x, int y) {
        // The lookup counts as an access, so checking readiness also refreshes the tile in LRU
        // order.
        return (_cache.get(getCacheKey(x, y)) != null);
    }

    @Override
    public void onGridDisposed() {
        _cache.evictAll();
        _bin.clear();
    }

    @Override
    public void onGridResumed() {
    }
}

package com.ralvavan.framework.utils.widgets.tiledimage;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

/**
 * Provides tile bitmaps for a grid indexed by tile column x and row y.
 */
public interface TileAdapter {

    /**
     * @return  The tile size you ask are stuck to, in pixels.
     * In turn, you are responsible to be consistent in implementation
     */
    int getTileSize();

    /**
     * Get the density - expressed in pixels per pixel (not in dpi!) in which you would provide your bitmaps
     */
    float getDensity();

    /**
     * What is the total width of the image we're getting, as scaled by density ?
     */
    int getTotalPixelWidth();

    /**
     * What is the total height of the image we're getting, as scaled by density ?
     */
    int getTotalPixelHeight();

    /**
     * There is actually no guarantee that you will be asked for an exhaustive set of tiles,
     * or that you'll get exactly the tiles above. You'll rather be given a fraction of tiles displayed.
     * This function is here to check quickly if you have a specific tile ready.
     */
    @UiThread
    boolean ready(int x, int y);

    /**
     * @return the bitmap for the tile at x, y, or null if it could not be provided
     */
    @Nullable
    Bitmap claim(int x, int y);

    /**
     * When you're done using a tile, you get notified so you can, if wanted, reuse the bitmap object
     * to allocate less. It's ok to do nothing if you want to do that, but it's a nice feature.
     */
    @UiThread
    void offer(int x, int y, @NonNull Bitmap reusable);

    /**
     * Notify your about whether imageView is not showing you anything anymore (view recycled, app backgrounded, etc.)
     */
    @UiThread
    void onGridDisposed();

    /**
     * Notify your about whether imageView is showing your tiles again
     */
    @UiThread
    void onGridResumed();
}

package com.ralvavan.utils.greendroid;

/**
 * Settings of the image loading of the GreenDroid-derived image views.
 */
public class ImageLoader {

    /**
     * Folder where downloaded images (covers) are kept on disk; the app sets it at start.
     */
    public static String CACHE_SDCARD_DIR_PATH;
}

package com.ralvavan.utils.greendroid;

import android.graphics.Bitmap;

/**
 * Transforms a loaded image before it is shown and cached.
 */
public interface ImageProcessor {

    /**
     * Cached results are looked up by getProcessId, so any setting that changes the output must be
     * part of it.
     */
    Bitmap processImage(Bitmap bitmap);

    /**
     * Identifies the transformation, so processed images are cached apart from the plain ones.
     */
    String getProcessId();
}

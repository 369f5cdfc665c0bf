package com.ralvavan.dp.reader.services.rendering;

import android.graphics.Bitmap;

/**
 * Callbacks for the results of a rendering.
 */
public interface RendererListener {

    /**
     * Called when rendered to a file.
     * @param path output path.
     */
    void onRendered(String path);

    /**
     * Called when a bitmap is rendered.
     * @param bmp bitmap.
     */
    void onRendered(Bitmap bmp);

    /**
     * Error encountered.
     */
    void onException(Exception ex);
}

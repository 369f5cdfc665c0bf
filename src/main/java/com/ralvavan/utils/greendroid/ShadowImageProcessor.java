/*
 * Holds the shadow size and colour that processImage passes to BitmapUtils and that getProcessId
 * puts into the cache key; subclasses read the protected fields.
 */
package com.ralvavan.utils.greendroid;

import android.graphics.Bitmap;

import com.ralvavan.utils.BitmapUtils;

/**
 * Adds a shadow of the given size and colour all around the image.
 */
public class ShadowImageProcessor implements ImageProcessor {
    protected int _shadowSize;
    protected int _shadowColor;

    public void setShadowSize(int shadowSize) {
        _shadowSize = shadowSize;
    }

    public void setShadowColor(int shadowColor) {
        _shadowColor = shadowColor;
    }

    @Override
    public Bitmap processImage(Bitmap bitmap) {
        return BitmapUtils.addShadow(bitmap, _shadowSize, _shadowColor);
    }

    @Override
    public String getProcessId() {
        // Size 4 and colour 0 give the class name followed by "4_0", so each subclass and setting
        // gets its own key.
        return getClass().getName() + _shadowSize + "_" + _shadowColor;
    }
}

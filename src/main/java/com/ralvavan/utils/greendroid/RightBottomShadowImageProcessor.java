package com.ralvavan.utils.greendroid;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.ralvavan.utils.BitmapUtils;

/**
 * Adds the shadow on the right and bottom sides only, as under a cover lit from the top left.
 */
public class RightBottomShadowImageProcessor extends ShadowImageProcessor {

    @Override
    public Bitmap processImage(Bitmap bitmap) {
        // Left and top are 0, right and bottom the shadow size; the inherited getProcessId uses
        // this class's name, so it caches apart.
        return BitmapUtils.addAllAroundShadow(bitmap, new Rect(0, 0, _shadowSize, _shadowSize), _shadowColor);
    }
}

/*
 * Adds a V-shaped shadow to a bitmap by delegating to BitmapUtils.addVShadow, using a size, radius
 * and color fixed when the processor is built (all zero with the no-argument constructor), and
 * gives each setting its own process id.
 */
package com.ralvavan.utils.greendroid;

import android.graphics.Bitmap;

import com.ralvavan.utils.BitmapUtils;

public class VShapeShadowImageProcessor implements ImageProcessor {
    protected int _shadowSize;
    protected int _shadowRadius;
    protected int _shadowColor;

    protected StringBuilder _stringBuilder = new StringBuilder();

    public VShapeShadowImageProcessor() {

    }

    public VShapeShadowImageProcessor(int shadowSize, int shadowRadius, int shadowColor) {
        _shadowSize = shadowSize;
        _shadowRadius = shadowRadius;
        _shadowColor = shadowColor;
    }

    @Override
    public Bitmap processImage(Bitmap bitmap) {
        // The helper takes the radius before the size, the reverse of the constructor's order.
        return BitmapUtils.addVShadow(bitmap, _shadowRadius, _shadowSize, _shadowColor);
    }

    @Override
    public String getProcessId() {
        _stringBuilder.setLength(0);
        _stringBuilder.append(getClass().getName());
        // The size follows the class name with no separator, so size 4, radius 2 yields
        // "...VShapeShadowImageProcessor4_2_" then the color.
        _stringBuilder.append(_shadowSize);
        _stringBuilder.append("_");
        _stringBuilder.append(_shadowRadius);
        _stringBuilder.append("_");
        _stringBuilder.append(_shadowColor);
        return _stringBuilder.toString();
    }
}

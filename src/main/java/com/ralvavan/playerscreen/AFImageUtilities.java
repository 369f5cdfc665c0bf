package com.ralvavan.playerscreen;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Bitmap helpers of the screen player.
 */
public class AFImageUtilities {

    /**
     * Draws the picture over a soft shadow cast down and to the right.
     * @return a new bitmap, larger than the picture by shadowSize on the right and bottom; the
     *         picture itself is left as it is
     */
    public static Bitmap addShadow(Bitmap picture, int shadowSize, int shadowColor) {
        Bitmap result = Bitmap.createBitmap(picture.getWidth() + shadowSize, picture.getHeight() + shadowSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        Paint shadowPaint = new Paint();
        shadowPaint.setColor(shadowColor);
        // The blur radius is half the shadow size. With shadowSize 10 the radius is 5, and the
        // rectangle runs from (10, 10) to (width + 5, height + 5), so the blur spreads to about
        // the bitmap's new edges at width + 10.
        shadowPaint.setMaskFilter(new BlurMaskFilter(shadowSize / 2f, BlurMaskFilter.Blur.NORMAL));
        canvas.drawRect(shadowSize, shadowSize, picture.getWidth() + shadowSize / 2f, picture.getHeight() + shadowSize / 2f, shadowPaint);

        // The picture is drawn after the shadow so it covers it, and the shadow only shows in the
        // offset margins.
        canvas.drawBitmap(picture, 0, 0, null);
        return result;
    }
}

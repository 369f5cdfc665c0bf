/*
 * Draws the bitmap clipped to the part left of a split point set by the level. It then draws a
 * line at that split.
 */
package com.ralvavan.dp.reader.layoutelements.imagecomparator;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class BeforeDrawable extends ClipDrawableAbs {

    private Paint _paint;
    /**
     * Split x-coordinate, written by doClip during each draw and read afterwards for the line.
     */
    private int _right;

    /* package */BeforeDrawable(Resources res, Bitmap bmp) {
        super(res, bmp);
        _paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // The line is drawn after the base draw has restored the canvas, so the clip does not cut
        // it off.
        canvas.drawLine(_right, _dstRect.top, _right, _dstRect.bottom, _paint);
    }

    @Override
    protected void doClip(Canvas canvas) {
        _right = (int) (_dstRect.right * (getLevel() / 10000.0f));
        canvas.clipRect(_dstRect.left, _dstRect.top, _right, _dstRect.bottom);
    }
}

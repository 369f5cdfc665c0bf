package com.ralvavan.utils.widgets.imageview.decorator;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Draws over an image held as a pixel buffer (ARGB ints): setup gives the buffer, its row stride,
 * the destination size and the size of the source image in it; decorate wraps the pixels in a
 * bitmap, lets processBitmap draw on it, and writes the result back into the buffer.
 */
public abstract class BufferBitmapDecorator {

    protected int _widthDst;
    protected int _heightDst;
    protected int[] _buffer;
    protected int _stride;
    protected int _widthSrc;
    protected int _heightSrc;

    protected abstract Bitmap processBitmap(Bitmap bitmap, Canvas canvas);

    public void setup(int wDst, int hDst, int[] buffer, int stride, int widthSrc, int heightSrc) {
        _widthDst = wDst;
        _heightDst = hDst;
        _buffer = buffer;
        _stride = stride;
        _widthSrc = widthSrc;
        _heightSrc = heightSrc;
    }

    public void decorate() {
        Bitmap bitmap = Bitmap.createBitmap(_widthDst, _heightDst, Bitmap.Config.ARGB_8888);
        // Rows are _stride ints apart, so the buffer must hold at least (_heightDst - 1) * _stride
        // + _widthDst ints from offset 0.
        bitmap.setPixels(_buffer, 0, _stride, 0, 0, _widthDst, _heightDst);
        Bitmap result = processBitmap(bitmap, new Canvas(bitmap));
        if (result != null) {
            // Only the overlap is copied back, so a result larger than the destination never
            // writes past the buffer's rows.
            result.getPixels(_buffer, 0, _stride, 0, 0, Math.min(_widthDst, result.getWidth()), Math.min(_heightDst, result.getHeight()));
        }
        // Recycled even when processBitmap returned this same bitmap, because its pixels have
        // already been copied out.
        bitmap.recycle();
    }
}

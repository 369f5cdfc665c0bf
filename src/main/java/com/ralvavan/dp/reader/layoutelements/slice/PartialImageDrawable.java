/*
 * Wraps another drawable and draws only a band of it, shifted to the top-left of its bounds.
 * Offset and size are fractions of the width for vertical orientation, or of the height otherwise.
 * Alpha, color filter and bounds are passed to the wrapped drawable, and its invalidation and
 * scheduling requests are relayed as this drawable's own through the Drawable.Callback set in the
 * constructor.
 */
package com.ralvavan.dp.reader.layoutelements.slice;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;

public class PartialImageDrawable extends Drawable implements Drawable.Callback {

    private final Drawable _fullImage;

    private float _startOffset;
    private float _finalSize;
    private boolean _verticalOrientation;

    PartialImageDrawable(Drawable image, float startOffset, float finalSize, boolean verticalOrientation) {
        if (image != null) {
            image.setCallback(this);
        }
        _fullImage = image;
        _startOffset = startOffset;
        _finalSize = finalSize;
        _verticalOrientation = verticalOrientation;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        final int w = bounds.width();
        final int h = bounds.height();
        int startx, endx, starty, endy;
        if (_verticalOrientation) {
            // Floor and ceil widen the band to whole pixels. For example, width 400 with offset
            // 0.25 and size 0.25 gives columns 100 to 200, which appear at columns 0 to 100 after
            // the translate below.
            startx = (int) Math.floor(_startOffset * w);
            endx = (int) Math.ceil((_startOffset + _finalSize) * w);
            starty = 0;
            endy = h;
        } else {
            startx = 0;
            endx = w;
            starty = (int) Math.floor(_startOffset * h);
            endy = (int) Math.ceil((_startOffset + _finalSize) * h);
        }
        // Saving and restoring the canvas keeps the translate and clip from affecting whatever is
        // drawn after this drawable.
        final int saveCount = canvas.save();
        canvas.translate(startx * -1, starty * -1);
        canvas.clipRect(startx, starty, endx, endy);
        if (_fullImage != null) {
            _fullImage.draw(canvas);
        } else {
            Log.e("PID", "Full image is null");
        }
        canvas.restoreToCount(saveCount);
    }

    @Override
    public void setAlpha(int alpha) {
        if (_fullImage != null) {
            _fullImage.setAlpha(alpha);
        }

    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        if (_fullImage != null) {
            _fullImage.setColorFilter(cf);
        }
    }

    @Override
    public int getOpacity() {
        // Always reports opaque, whatever the wrapped image's own opacity.
        return PixelFormat.OPAQUE;
    }

    @Override
    public int getIntrinsicHeight() {
        return _fullImage != null ? _fullImage.getIntrinsicHeight() : super.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return _fullImage != null ? _fullImage.getIntrinsicWidth() : super.getIntrinsicWidth();
    }

    @Override
    public void setBounds(Rect bounds) {
        // Bounds go to the wrapped image and to this drawable, so getBounds() in draw reads this
        // drawable's own bounds.
        if (_fullImage != null) {
            _fullImage.setBounds(bounds);
            super.setBounds(bounds);
        } else {
            super.setBounds(bounds);
        }
    }

    /**
     * Relays the wrapped image's redraw requests so the view hosting this drawable redraws it.
     */
    @Override
    public void invalidateDrawable(Drawable who) {
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }

    /**
     * Keeps the wrapped image's bounds in step when bounds change through any setBounds variant.
     */
    @Override
    protected void onBoundsChange(Rect bounds) {
        if (_fullImage != null) {
            _fullImage.setBounds(bounds);
        }
        super.onBoundsChange(bounds);
    }

    /**
     * Each setter invalidates so the next draw uses the new band.
     */
    public void setOffset(float offset) {
        _startOffset = offset;
        invalidateSelf();
    }

    public void setFinalSize(float finalSize) {
        _finalSize = finalSize;
        invalidateSelf();
    }

    public void setOrientation(boolean verticalOrientation) {
        _verticalOrientation = verticalOrientation;
        invalidateSelf();
    }

}

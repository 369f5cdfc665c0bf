/*
 * Base for bitmap drawables that show only part of their image. draw lays the bitmap out at its
 * intrinsic size on the left of the bounds. It then lets a subclass clip the canvas and draws
 * inside that clip. Level changes trigger a redraw, and bounds changes force the layout to be
 * recomputed.
 */
package com.ralvavan.dp.reader.layoutelements.imagecomparator;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;

public abstract class ClipDrawableAbs extends BitmapDrawable {

    protected Rect _dstRect;
    protected boolean _applyGravity;

    public ClipDrawableAbs(Resources res, Bitmap bmp) {
        super(res, bmp);
        _dstRect = new Rect();
        _applyGravity = true;
    }

    @Override
    public void draw(Canvas canvas) {
        if (_applyGravity) {
            // The layout result is cached in _dstRect until onBoundsChange sets the flag again.
            Gravity.apply(Gravity.LEFT, getIntrinsicWidth(), getIntrinsicHeight(), getBounds(), _dstRect);
            _applyGravity = false;
        }
        // Save and restore keep the subclass clip from affecting later drawing on the same canvas.
        canvas.save(Canvas.CLIP_SAVE_FLAG);
        doClip(canvas);
        super.draw(canvas);
        canvas.restore();
    }

    @Override
    protected boolean onLevelChange(int level) {
        // Returning true reports that the new level changed the appearance.
        invalidateSelf();
        return true;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        _applyGravity = true;
    }

    protected abstract void doClip(Canvas canvas);
}

/*
 * Draws the bitmap clipped to the part right of a split point that the drawable's level sets.
 */
package com.ralvavan.dp.reader.layoutelements.imagecomparator;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;

public class AfterClipDrawable extends ClipDrawableAbs {

    /* package */AfterClipDrawable(Resources res, Bitmap bmp) {
        super(res, bmp);
    }

    @Override
    protected void doClip(Canvas canvas) {
        // Level 0 to 10000 scales the right edge: width 1000 at level 5000 gives 500, so the clip
        // runs from 497 to the edge.
        int right = (int) (_dstRect.right * (getLevel() / 10000.0f));
        canvas.clipRect(right - 3, _dstRect.top, _dstRect.right, _dstRect.bottom);
    }
}

/*
 * Draws a wrapped drawable rotated about the center of its bounds, with the angle stored as the
 * drawable level. setAngle maps degrees to a level, onLevelChange maps that level back to _angle,
 * and draw reads _angle.
 */
package com.ralvavan.framework.utils.graphics.drawable;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import com.android.graphics.drawable.DrawableWrapperCompat;

public class RotateDrawableCompat extends DrawableWrapperCompat {

    float _angle;

    public RotateDrawableCompat(Drawable wrapped, float defaultAngle) {

        super(wrapped);
        setAngle(defaultAngle); // angle is given in degree
    }

    @Override
    public void draw(@NonNull Canvas canvas) {

        Drawable wrapped = getDrawable();
        if (wrapped != null) {
            Rect bounds = getBounds();

            float centerX = bounds.width() / 2.0f;
            float centerY = bounds.height() / 2.0f;

            // save and restoreToCount keep the rotation from affecting later drawing on the
            // canvas.
            int count = canvas.save();
            canvas.rotate(_angle, bounds.left + centerX, bounds.top + centerY);
            wrapped.draw(canvas);
            canvas.restoreToCount(count);
        }
    }

    @Override
    protected boolean onLevelChange(int level) {

        super.onLevelChange(level);

        // Level 0 maps to -360, 5000 to 0 and 10000 to 360 degrees; for example, setAngle(90) sets
        // level 6250, and (6250-5000)/5000*360 gives 90.
        float progress = (level - 5000) / 5000.0f;
        _angle = progress * 360;

        // Returning true reports a visual change so the drawable is redrawn.
        return true;
    }

    // ------------------------//
    // ----- Accessors ------//
    //----------------------//
    public void setAngle(float angle){

        //only accept angle in range [-360;360]
        if(angle <= 360 && angle >= -360)
            setLevel((int)(((angle - 360f) / 360f) * 5000f) + 10000);
    }

    public float getAngle() {
        return _angle;
    }
}

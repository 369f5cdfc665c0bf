/*
 * Draws a faint full ring with a white arc over it. While indeterminate, a quarter-circle arc
 * follows the uptime clock and is redrawn every animation frame while visible; otherwise the arc
 * sweeps in proportion to _progress. The bar starts indeterminate, so progress shows only after
 * indeterminate mode is turned off.
 */
package com.ralvavan.utils.widgets.spinner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.View;

/**
 * Circular progress: a ring filled clockwise from the top with the progress (0 to 100), or, while
 * indeterminate, an arc turning around the ring.
 */
public class CycleProgressBar extends View {

    /**
     * Milliseconds per full turn of the indeterminate arc.
     */
    private static final long TURN_DURATION = 1200;
    private static final float INDETERMINATE_SWEEP = 90;

    private final Paint _trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint _progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF _oval = new RectF();
    private int _progress;
    private boolean _indeterminate = true;

    public CycleProgressBar(Context context) {
        super(context);
        float stroke = 4 * context.getResources().getDisplayMetrics().density;
        _trackPaint.setStyle(Paint.Style.STROKE);
        _trackPaint.setStrokeWidth(stroke);
        _trackPaint.setColor(Color.argb(80, 255, 255, 255));
        _progressPaint.setStyle(Paint.Style.STROKE);
        _progressPaint.setStrokeWidth(stroke);
        _progressPaint.setStrokeCap(Paint.Cap.ROUND);
        _progressPaint.setColor(Color.WHITE);
    }

    /**
     * The progress in percent, clamped to 0..100.
     */
    public void setProgress(int progress) {
        _progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setIndeterminateEnabled(boolean indeterminate) {
        _indeterminate = indeterminate;
        invalidate();
    }

    /**
     * Stops the turning arc and shows the progress reached.
     */
    public void removeIndeterminateState() {
        setIndeterminateEnabled(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = _progressPaint.getStrokeWidth() / 2;
        // The oval is inset by half the stroke width so that the stroke, which is centred on the
        // path, stays inside the padding.
        _oval.set(getPaddingLeft() + inset, getPaddingTop() + inset, getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawOval(_oval, _trackPaint);
        if (_indeterminate) {
            // Angle 0 is three o'clock and angles grow clockwise, so -90 is the top. For example,
            // 300 ms into a turn gives 90 - 90 = 0.
            float start = 360f * (SystemClock.uptimeMillis() % TURN_DURATION) / TURN_DURATION - 90;
            canvas.drawArc(_oval, start, INDETERMINATE_SWEEP, false, _progressPaint);
            if (getVisibility() == VISIBLE) {
                // Each draw schedules the next one, which keeps the arc turning; a view that isn't
                // visible schedules nothing.
                postInvalidateOnAnimation();
            }
        } else if (_progress > 0) {
            // A progress of 25 sweeps 90 degrees, a quarter of the ring, starting from the top.
            canvas.drawArc(_oval, -90, 360f * _progress / 100, false, _progressPaint);
        }
    }
}

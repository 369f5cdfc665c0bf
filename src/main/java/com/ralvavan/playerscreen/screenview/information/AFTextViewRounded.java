package com.ralvavan.playerscreen.screenview.information;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.TextView;

/**
 * Special TextView with a colored rounded background
 */
public class AFTextViewRounded extends TextView {

    /**
     * Rect of the background
     */
    private RectF _backgroundBounds;

    private Paint _backgroundPaint;

    /**
     * Constructor
     * @param context context of application
     */
    public AFTextViewRounded(Context context)
    {
        super(context);
        initialiaze();
    }

    /**
     * Manage all preparation for the view
     */
    public void initialiaze()
    {
        _backgroundBounds = new RectF();

        // prepare paint for background
        _backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        _backgroundPaint.setColor(Color.argb(192, 68, 68, 68));
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The rounded background is drawn before the text so the text stays on top of it.
        canvas.drawRoundRect(_backgroundBounds, 3, 3, _backgroundPaint);

        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        // The background fills the view's whole new size, with the origin at the view's own
        // top-left.
        _backgroundBounds = new RectF(0, 0, w, h);

        super.onSizeChanged(w, h, oldw, oldh);
    }
}

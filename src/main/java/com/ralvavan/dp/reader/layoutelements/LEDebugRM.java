/*
 * Debug layout element with no content: once a description is set it paints a translucent green
 * background, and on every draw it strokes _borderBounds in black. Its lifecycle hooks do nothing,
 * it reports a memory size of zero and it supplies no event-well listener.
 */
package com.ralvavan.dp.reader.layoutelements;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

public class LEDebugRM extends LayoutElement<LayoutElementDescription> {

    private Rect _borderBounds = new Rect();
    private Paint _borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LEDebugRM(Context context) {
        super(context);
        _borderPaint.setStyle(Paint.Style.STROKE);
        _borderPaint.setColor(Color.BLACK);
    }

    @Override
    public void setLayoutElementDescription(LayoutElementDescription layoutElementDescription) {
        super.setLayoutElementDescription(layoutElementDescription);
        // Alpha 96 out of 255 leaves whatever lies beneath partly visible through the green.
        setBackgroundColor(Color.argb(96, 0, 192, 0));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        _borderBounds.left = w;
        _borderBounds.bottom = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after super.onDraw, so the rectangle sits on top of the background.
        canvas.drawRect(_borderBounds, _borderPaint);
    }

    @Override
    public void onPreload() {

    }

    @Override
    public void onLoad() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onUnload() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    protected long onComputeMemorySize() {
        return 0;
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        return null;
    }
}

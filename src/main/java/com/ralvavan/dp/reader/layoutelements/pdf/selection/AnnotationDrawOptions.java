/*
 * Holds the paint and margin used to draw an annotation overlay; the margin constructor builds a
 * half-transparent black fill paint, while the paint constructor keeps the caller's paint and
 * leaves the margin at 0.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.graphics.Color;
import android.graphics.Paint;

public class AnnotationDrawOptions {

    private Paint _paint;
    private int _margin;

    private void init() {
        _paint = new Paint();
        _paint.setColor(Color.argb(128, 0, 0, 0));
        _paint.setStyle(Paint.Style.FILL);
    }

    public AnnotationDrawOptions(int margin) {
        init();
        _margin = margin;
    }

    public AnnotationDrawOptions(Paint paint) {
        _paint = paint;
    }

    public Paint getPaint() {
        return _paint;
    }

    public int getMargin() {
        return _margin;
    }

    public void setMargin(int margin) {
        _margin = margin;
    }

    /**
     * Only color and style are copied into the new paint, so other paint settings are not carried
     * over; the margin is copied by value.
     */
    public AnnotationDrawOptions deepCopy() {
        Paint p = new Paint();
        p.setColor(_paint.getColor());
        p.setStyle(_paint.getStyle());
        AnnotationDrawOptions ado = new AnnotationDrawOptions(_margin);
        ado.setPaint(p);
        return ado;
    }

    public void setPaint(Paint paint) {
        this._paint = paint;
    }
}

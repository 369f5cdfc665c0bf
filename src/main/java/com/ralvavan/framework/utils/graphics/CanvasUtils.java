package com.ralvavan.framework.utils.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.text.TextPaint;

public class CanvasUtils {

	/**
	 * Draw a unwrappable single line text string in a RectF represented area by
     * considering the textpaint position.
	 *
     * @param target The canvas where to draw the text
	 * @param text The text string to print
	 * @param area The area of the text around which the drawing will be centered
     * @param p Paint used to draw the text
	 */
	public static void drawUnwrapableTextInRect(@NonNull Canvas target, @NonNull String text, @NonNull RectF area, @NonNull TextPaint p) {

		// At the rect center positioned + middle of the text
		float verticalOffset = ((p.descent() - p.ascent()) / 2) - p.descent();
		// Draws with x at the center, so the horizontal centering also depends on the paint's text
		// alignment. The offset moves the baseline so the glyph box is centered on the rect; with
		// ascent -20 and descent 4 the offset is 8.
		target.drawText(text, area.centerX(), area.centerY() + verticalOffset, p);
	}

    /**
     * Draw a rectangle with its diagonals and borders in the debug aim
     * @param canvas
     * @param leftEdge
     * @param topEdge
     * @param rightEdge
     * @param bottomEdge
     * @param target
     */
	public static void debugRect(Canvas canvas, float leftEdge, float topEdge, float rightEdge, float bottomEdge, Paint target){

        // The paint is restored afterwards so the caller's color is left unchanged.
        int oldColor = target.getColor();
		//draw exact text space
        canvas.drawRect(leftEdge, topEdge, rightEdge, bottomEdge, target);

        // Translucent black, so the diagonals and borders stay distinguishable over the filled
        // rect.
        target.setColor(0x60000000);

        //draw cross in middle of exact text space
        canvas.drawLine(leftEdge, topEdge, rightEdge, bottomEdge, target);
        canvas.drawLine(leftEdge, bottomEdge, rightEdge, topEdge, target);

        //draw borders
        canvas.drawLine(leftEdge, topEdge, leftEdge, bottomEdge, target);
        canvas.drawLine(leftEdge, topEdge, rightEdge, topEdge, target);
        canvas.drawLine(rightEdge, topEdge, rightEdge, bottomEdge, target);
        canvas.drawLine(leftEdge, bottomEdge, rightEdge, bottomEdge, target);

        target.setColor(oldColor);
	}

    public static void debugRect(Canvas canvas, Rect r, Paint target) {
        debugRect(canvas, r.left, r.top, r.right, r.bottom, target);
    }

    public static void debugRect(Canvas canvas, RectF r, Paint target) {
        debugRect(canvas, r.left, r.top, r.right, r.bottom, target);
    }

    public static void debugText(Canvas canvas, String text, float x, float y, Paint target){

        int oldColor = target.getColor();
        Paint.Style oldStyle = target.getStyle();
        float oldStrokeWidth = target.getStrokeWidth();

        // First pass draws a thick translucent outline as a halo, at least 2 px wide.
        target.setColor(0x60000000);
        target.setStyle(Paint.Style.STROKE);
        target.setStrokeWidth(Math.max(target.getTextSize() / 6f, 2f));
        canvas.drawText(text, x, y, target);

        // Second pass draws the text with the caller's original style on top of the halo.
        target.setColor(oldColor);
        target.setStyle(oldStyle);
        target.setStrokeWidth(oldStrokeWidth);
        canvas.drawText(text, x, y, target);
    }
}

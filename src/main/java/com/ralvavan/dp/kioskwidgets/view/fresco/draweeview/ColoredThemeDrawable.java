/*
 * Wraps a drawable and, after it draws, fills the canvas with one overlay color.
 */
package com.ralvavan.dp.kioskwidgets.view.fresco.draweeview;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.facebook.drawee.drawable.ForwardingDrawable;

public final class ColoredThemeDrawable extends ForwardingDrawable {

	protected int _color;

	public ColoredThemeDrawable(Drawable drawable) {
		super(drawable);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// _color starts at 0, fully transparent, so nothing shows until setOverlayColor is called.
		canvas.drawColor(_color);
	}
	
	public void setOverlayColor(int color) {
		_color = color;
	}
}

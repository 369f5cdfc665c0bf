package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.AnnotationDrawOptions;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;

import java.util.Arrays;

/**
 * Annotation drawn as a series of rectangles.
 * 
 */
public class RectAnnotation extends AnnotationDecorator {

	/**
	 * coordinates to draw content on the screen.
	 */
	private RectF[] _cache;

	/**
	 * Rectangle annotation is a free annotation which is not linked to the
	 * text order, so it has no ordering position.
	 */
	@Override
	public long getOrderingPosition() {
		// A negative value marks the annotation as outside the text order.
		return -1;
	}

	/**
	 * default constructor
	 */
	public RectAnnotation(Annotation annotation, AnnotationDrawOptions option) {
		super(annotation, option, AnnotationTypeEnum.RECT);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (_cache != null) {
			for (RectF r : _cache) {
				canvas.drawRect(r, _option.getPaint());
			}
		}
	}

	/**
	 * Rects are only supplied through setCache; true means nothing is there to draw yet.
	 */
	@Override
	public boolean compute(boolean force) {
		// rects are supplied through setCache, no super call
		return _cache == null;
	}

	/**
	 * The array is stored as given, so later changes by the caller show in drawing.
	 */
	public void setCache(RectF... boundrect) {
		this._cache = boundrect;
	}

	@Override
	public RectAnnotation deepCopy() {
		Annotation decorated = null;

		if (_annotation != null) {
			decorated = _annotation.deepCopy();
		}

		RectAnnotation ra = new RectAnnotation(decorated, _option.deepCopy());
		if (_cache != null) {
			// The copy shares the RectF elements with the source.
			ra._cache = Arrays.copyOf(_cache, _cache.length);
		}

		return ra;
	}

	public RectF[] getCache() {
		return _cache;
	}
}

package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.AnnotationDrawOptions;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.DisplayContext;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.PDFTextHelper;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.TextExcerpt;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Implements the ZalteroAnnotationDecorator class to decorate lines from the ZalteroAnnotationDecorator class.
 * 
 */
public abstract class ZalteroLineAnnotation extends ZalteroAnnotationDecorator {

	/** The default margin between the position where the textExcerpt is on the page and where the line must be drawn */
	private static final int DEFAULT_UNDERLINE_MARGIN = 2;

	/** The cache allows to store already computed values, to avoid too much ressource consumer calls */
	protected AtomicReference<float[]> _cache = new AtomicReference<float[]>(null);
	/** The ratios compute the ratios of each point, relatively to the page ref */
	protected AtomicReference<float[]> _ratios = new AtomicReference<float[]>(null);
	/** The list of the surrounding rects of the line */
	protected RectF[] _enclosingRects;


	public ZalteroLineAnnotation(PDFTextAnnotation decorator, PDFTextHelper helper, AnnotationDrawOptions option,
			AnnotationTypeEnum type) {
		super(decorator, helper, option, type);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		// Compute values
		compute(false);

		if (_cache.get() != null) {
			canvas.drawLines(_cache.get(), _option.getPaint());
		}
	}

	@Override
	public void update(TextExcerpt ex, DisplayContext context) {
		super.update(ex, context);
		// A new excerpt makes the pixel cache, the ratios and the rects stale, so all three are
		// cleared.
		_cache.set(null);
		_ratios.set(null);
		_enclosingRects = null;
	}

	@Override
	public boolean compute(boolean refresh) {
		super.compute(refresh);

		// Rebuild the cache when missing or when a refresh is requested
		if ((_cache.get() == null) || refresh) {
			RectF[] _cachedRectF;
			if (_ratios.get() == null) {
				_cachedRectF = getEnclosingRects();
				if (_cachedRectF != null) {
					// Ratios are built only when the enclosing rects are available; otherwise
					// createCache below leaves the cache empty.
					createRatio(_cachedRectF);
				}
			}
			// The cache is rebuilt from the ratios on every refresh, so a new context size
			// rescales the line without recomputing the rects.
			createCache();
		}
		return _cache.get() != null;
	}

	/**
	 * Method to implement in the subclasses. It allow flexibility concerning the way to compute and recompute the ratios
	 * with the given RectFs.
	 * 
	 * @param _cachedRectF
	 */
	protected abstract void createRatio(RectF[] _cachedRectF);

	protected void createCache() {
		if (_ratios.get() == null) {
			return;
		}

		// Two cache slots are allocated per ratio entry, but the loop below fills only one slot
		// per entry, so the second half stays 0.
		int size = _ratios.get().length * 2;
		if (size <= 0) {
			return;
		}

		float[] cache = new float[size];
		int index = 0;
		boolean xAxis = true;
		for (Float coordinate : _ratios.get()) {
			if (xAxis) {
				// Ratios alternate x, y, x, y: a ratio of 0.5 on a 800x600 context gives 400 for x
				// and 300 for y.
				cache[index++] = coordinate * getContext().getWidth();
			} else {
				cache[index++] = coordinate * getContext().getHeight();
			}
			xAxis = (!xAxis) ? true : false;
		}
		_cache.set(cache);
	}

	@Override
	public void setContext(DisplayContext context) {
		super.setContext(context);
		// Only the pixel values and the rects depend on the context; the ratios are relative to
		// the page, so they are kept for rescaling.
		_cache.set(null);
		_enclosingRects = null;
	}

	private boolean assertValidRatio() {
		if (_ratios.get() == null) {
			return false;
		}
		for (float f : _ratios.get()) {
			if (f < 0) {
				return false;
			}
		}
		return true;
	}

	@Override
	public RectF[] getEnclosingRects() {
		RectF[] rects = null;
		// Once set, the rects are kept until update or setContext clears them; a null result is
		// not kept, so the next call asks again.
		if (_enclosingRects != null) {
			rects = _enclosingRects;
		} else {
			_enclosingRects = super.getEnclosingRects();
			rects = _enclosingRects;
		}
		return rects;
	}

	@Override
	public boolean isValid() {
		return (getExcerpt() != null && getExcerpt().isValid() && super.isValid());
	}

}

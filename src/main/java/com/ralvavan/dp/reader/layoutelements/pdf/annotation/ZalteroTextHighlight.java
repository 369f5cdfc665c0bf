package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.AnnotationDrawOptions;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.DisplayContext;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.PDFTextHelper;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.TextExcerpt;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Highlight annotation that fills each text rect, keeping screen rects in a cache and their ratios
 * to the display bounds.
 */
public class ZalteroTextHighlight extends ZalteroAnnotationDecorator {

	/**
	 * coordinates to draw content on the screen. These coordinates are
	 * recompute each time the view is scrolled or the zoom is modified.
	 */
	private AtomicReference<RectF[]> _cache;

	/**
	 * percentage of location bounding box, are used to keep coordinates
	 * relative from zoom factor, scroll redraws and rendering modifications
	 * thanks to view size evolution.
	 */
	private AtomicReference<RectF[]> _ratios;

	/**
	 * default constructor
	 */
	public ZalteroTextHighlight(PDFTextAnnotation decorator,
			PDFTextHelper helper, AnnotationDrawOptions option) {
		super(decorator, helper, option, AnnotationTypeEnum.HIGHLIGHT);
		_cache = new AtomicReference<RectF[]>(null);
		_ratios = new AtomicReference<RectF[]>(null);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		// avoid recompute the area cached
		compute(false);

		if (_cache.get() != null) {
			for (RectF r : _cache.get()) {
				canvas.drawRect(r, _option.getPaint());
			}
		}
	}

	@Override
	public boolean compute(boolean force) {
		super.compute(force);

		// A null cache or a forced call rebuilds the rects; otherwise the cached ones are reused.
		if (_cache.get() == null || force == true) {
			_cache.set(null);
			// The cache is cleared first because getEnclosingRects returns the cached value
			// whenever one is set.
			_cache.set(getEnclosingRects());
		}

		// True only when rects could be produced for drawing.
		return _cache.get() != null;
	}

	/**
	 * compute the selection bounds from display context, reusing the cached
	 * rects or the stored ratios when available.
	 */
	@Override
	public RectF[] getEnclosingRects() {
		if (_cache.get() != null) {
			return _cache.get();
		}

		// Stored ratios are preferred over the wrapped instance, so a rect survives a context
		// change without querying the text again.
		if (_ratios.get() != null) {
			_cache.set(AnnotationDrawingHelper.getRectFromRatios(
					getContext().getBounds(), _ratios.get()));
			if (_cache.get() != null) {
				return _cache.get();
			}
		}

		// else, compute the cache with a successive call to the
		// wrapped instance and ratios creation for further redraw.
		_cache.set(super.getEnclosingRects());

		if (_cache.get() == null) {
			return null;
		}

		// Ratios are derived from the fresh rects so later redraws can rebuild them from the
		// bounds alone.
		_ratios.set(AnnotationDrawingHelper.getRatiosFrom(
				getContext().getBounds(), _cache.get()));
		return _cache.get();
	}

	public RectF[] getRatios() {
		return _ratios.get();
	}

	public void setRatios(RectF... ratios) {
		this._ratios.set(ratios);
	}

	@Override
	public void update(TextExcerpt excerpt, DisplayContext context) {
		super.update(excerpt, context);
		// A new excerpt invalidates both the screen rects and the ratios derived from the old one.
		_cache.set(null);
		_ratios.set(null);
	}

	public void setCache(RectF... boundrect) {
		this._cache.set(boundrect);
	}

	@Override
	public void setContext(DisplayContext context) {
		super.setContext(context);
		// Only the cache is dropped here; ratios stay valid across a context change and rebuild
		// the rects.
		_cache.set(null);
	}

	/**
	 * check if the ratios enclosing rect selection are positive eg left, top,
	 * right and bottom value are positive.
	 * 
	 * @return true if the annotation is well-formed
	 */
	private boolean assertValidRatio() {
		// Null ratios count as invalid; every rect must have non-negative edges and positive width
		// and height.
		if (_ratios.get() != null) {
			for (RectF r : _ratios.get()) {
				if (r.left < 0 || r.top < 0 || r.right < 0 || r.bottom < 0) {
					return false;
					// invalid ratio because one value is ==< 0
				}

				if (r.right - r.left <= 0 || r.bottom - r.top <= 0) {
					return false;
					// invalid ratio because one value is ==< 0
				}
			}
			return true;
		}
		return false;
	}

	@Override
	public ZalteroTextHighlight deepCopy() {
		PDFTextAnnotation decorated = null;

		if (_annotation != null) {
			decorated = _annotation.deepCopy();
		}

		ZalteroTextHighlight fth = new ZalteroTextHighlight(decorated, _helper,
				_option.deepCopy());
		if (_cache.get() != null) {
			// Copies the array only; the RectF elements are shared with the source.
			fth._cache.set(Arrays.copyOf(_cache.get(), _cache.get().length));
		}
		if (_ratios.get() != null) {
			fth._ratios
					.set(Arrays.copyOf(_ratios.get(), _ratios.get().length));
		}
		fth.setId(getId());
		fth.setUserId(getUserId());
		fth.setIssueId(getIssueId());
		fth.setAnnotationId(getAnnotationId());
		fth.setCreationDate(getCreationDate());
		fth.setModificationDate(getModificationDate());

		return fth;
	}

	@Override
	public boolean isValid() {
		// Requires a valid excerpt besides the parent's own checks.
		return getExcerpt() != null && getExcerpt().isValid()
				&& super.isValid();
	}
}

/*
 * Wraps another PDFTextAnnotation and passes drawing, computing, context, update, helper and copy
 * calls down to it, so decorating layers can stack over one base annotation. The excerpt and
 * context are read from the wrapped annotation. Enclosing rectangles come from the wrapped
 * annotation first. Only when it yields none does this layer query its own PDFTextHelper, inside a
 * pushed and popped display context.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Looper;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.AnnotationDrawOptions;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.DisplayContext;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.PDFTextHelper;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.TextExcerpt;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;

/**
 * Implementation of PDFTextAnnotation as a decorator
 * 
 */
public class ZalteroAnnotationDecorator extends AnnotationDecorator<PDFTextAnnotation> implements PDFTextAnnotation {

	/** Implementation of the PDFTextHelper interface */
	protected PDFTextHelper _helper;


	public ZalteroAnnotationDecorator(PDFTextAnnotation decorator, PDFTextHelper helper, AnnotationDrawOptions option,
			AnnotationTypeEnum type) {
		super(decorator, option, type);
		_helper = helper;
		_option = option;
	}

	@Override
	public void draw(Canvas canvas) {
		if (_annotation != null) {
			_annotation.draw(canvas);
		}
	}

	@Override
	public boolean has(Class clazz) {
		// Matches this layer first, then asks the wrapped one, so the class is found anywhere in
		// the chain.
		return clazz.isInstance(this) ? true : _annotation.has(clazz);
	}

	@Override
	public boolean compute(boolean refresh) {
		// With nothing wrapped there is nothing to compute, so it reports success.
		return _annotation != null ? _annotation.compute(refresh) : true;
	}

	@Override
	public long getOrderingPosition() {
		// The wrapped annotation's position; -1, outside the text order, when nothing is wrapped.
		return _annotation != null ? _annotation.getOrderingPosition() : -1;
	}

	@Override
	public PDFTextAnnotation getOriginal() {
		// Walks down to the innermost annotation, which returns itself.
		return _annotation.getOriginal();
	}

	public Annotation getAnnotation() {
		return _annotation;
	}

	public PDFTextHelper getHelper() {
		return _helper;
	}

	@Override
	public TextExcerpt getExcerpt() {
		return _annotation.getExcerpt();
	}

	@Override
	public DisplayContext getContext() {
		return _annotation.getContext();
	}

	@Override
	public void setContext(DisplayContext context) {
		if (_annotation != null) {
			_annotation.setContext(context);
		}
	}

	@Override
	public void update(TextExcerpt ex, DisplayContext context) {
		if (_annotation != null) {
			_annotation.update(ex, context);
		}
	}

	@Override
	public RectF[] getEnclosingRects() {
		RectF[] rects = null;
		if (_annotation != null) {
			rects = _annotation.getEnclosingRects();
		}

		if (rects == null) {
			// Unless UI-thread computing is allowed, the helper is not queried on the main looper;
			// null is returned, and a later call off that thread can compute the rectangles.
			if ((!_allowUIThreadComputing) && Looper.getMainLooper().equals(Looper.myLooper())) {
				return null;
			}
			// The helper needs a valid excerpt and must report ready for this annotation's
			// context.
			if ((getExcerpt() == null) || (!getExcerpt().isValid()) || _helper == null || (!_helper.isReady(getContext()))) {
				return null;
			}

			// This annotation's context is pushed for the query and popped right after, so the
			// helper's context stack stays balanced.
			_helper.pushContext(getContext());
			rects = _helper.getExcerptSurroundingRectF(_annotation.getExcerpt());
			_helper.popContext();
		}
		return rects;
	}

	@Override
	public PDFTextAnnotation getDecorated() {
		return _annotation;
	}

	@Override
	public void setAnnotation(PDFTextAnnotation annotation) {
		super.setAnnotation(annotation);
		_annotation = annotation;
	}

	@Override
	public String getAnnotationId() {
		return super.getAnnotationId();
	}

	@Override
	public PDFTextAnnotation remove(Class<? extends AnnotationDecorator> clazz) {
		return (PDFTextAnnotation) super.remove(clazz);
	}

	@Override
	public void setHelper(PDFTextHelper zalteroPDFTextHelper) {
		// The helper is handed down before being stored here, so each layer in the chain ends up
		// with the same helper.
		if (_annotation != null) {
			_annotation.setHelper(zalteroPDFTextHelper);
		}
		_helper = zalteroPDFTextHelper;
	}

	@Override
	public PDFTextAnnotation deepCopy() {
		PDFTextAnnotation decorated = null;
		if (_annotation != null) {
			// deepCopy is called on the wrapped chain and on the draw options, while the helper
			// reference is shared with the copy.
			decorated = _annotation.deepCopy();
		}
		AnnotationDrawOptions ado = getDrawOption().deepCopy();
		return new ZalteroAnnotationDecorator(decorated, _helper, ado, getType());
	}

	@Override
	public PointF[] getSelectionPoints() {
		return _annotation != null ? _annotation.getSelectionPoints() : null;
	}

	@Override
	public void allowUIThreadComputing(boolean allow) {
		super.allowUIThreadComputing(allow);
	}

}

package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.graphics.PointF;
import android.graphics.RectF;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.DisplayContext;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.PDFTextHelper;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.TextExcerpt;

/**
 * Text annotation built as a chain of decorators over an original annotation.
 */
public interface PDFTextAnnotation extends Annotation {

	/**
	 * getters used to access the decorated/decorator instance in inheritance
	 * relationships
	 * 
	 * @return null if the annotation has no Decorator Annotation
	 */
	PDFTextAnnotation getDecorated();

	/**
	 * getters used to access the decorated/decorator instance in inheritance
	 * relationships
	 * 
	 * @return null if the annotation only contains a Decorator Annotation
	 */
	PDFTextAnnotation getOriginal();

	/**
	 * remove one decorator from the chain of inheritance by specifying the
	 * annotation class.
	 * 
	 * @param decorator
	 *            the class of the decorator to remove
	 * @return the annotation chain after the removal
	 */
	PDFTextAnnotation remove(Class<? extends AnnotationDecorator> decorator);

	/**
	 * getter used to get the excerpt of text selection.
	 * 
	 * @return the text excerpt bound to the annotation
	 */
	TextExcerpt getExcerpt();

	/**
	 * getter to access bounding box organized as array of Rects
	 * 
	 * @return rects of the excerpt, could be null
	 */
	RectF[] getEnclosingRects();

	/**
	 * parametrize the decorator using the excerpt retrieved by the helper
	 * instance and used to draw the decorations
	 * 
	 * @param excerpt
	 *            the text excerpt to bind to the annotation
	 * @param context
	 *            a view facade with information of display using by the drawing
	 *            functions which will use the decorator
	 */
	void update(TextExcerpt excerpt, DisplayContext context);

	/**
	 * @return A duplicate of the PDFTextAnnotation
	 */
	PDFTextAnnotation deepCopy();

	/**
	 * Helper used to query text excerpts.
	 */
	void setHelper(PDFTextHelper helper);

	/**
	 * Display facade giving the bounds and size used to turn rects into ratios and back.
	 */
	void setContext(DisplayContext context);

	DisplayContext getContext();

	public void setText(String s);

	public void setTitle(String s);

	public void setNote(String s);

	public String getTitle();

	public String getNote();

	public String getText();
	
	/**
	 * Points of the text selection.
	 */
	public PointF[] getSelectionPoints();
	
	/**
	 * Positions bound to the annotation.
	 */
	public PointF[] getPositions();
}

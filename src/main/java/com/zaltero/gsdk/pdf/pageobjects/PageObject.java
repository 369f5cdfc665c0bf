package com.zaltero.gsdk.pdf.pageobjects;

import android.graphics.Matrix;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFPage;

import java.lang.reflect.Constructor;

/**
 * The class <code>PageObject</code> represents the PageObject in PDF document.
 */
public abstract class PageObject {
	public static final int TYPE_ALL = 0; /**< Unknown object */
	public static final int TYPE_TEXT = 1; /**< Text object */
	public static final int TYPE_PATH = 2; /**< Path object */
	public static final int TYPE_IMAGE = 3; /**< Image object */
	public static final int TYPE_SHADING = 4; /**< Shading object */
	public static final int TYPE_FORMXOBJECT = 5; /**< Form XObject */

	protected long handle = 0;
	protected PDFPage page = null;
	
	/**
	 * Each object is bound to one page, and native calls take both handles. A zero object handle,
	 * a null page or a page with a zero handle throws 9999.
	 */
	protected PageObject(PDFPage page, long pageObjectHandle) {
		this.page = page;
		this.handle = pageObjectHandle;
	}
	
	public long getHandle() {
		return handle;
	}
	/**
	 * Get the type of page object.
	 * @return one of the TYPE_ constants of PageObject.
	 * 
	 */
	public abstract int getType();
	
	/**
	 * Set the matrix of current page object.
	 * 
	 * @param matrix 				[in] The matrix of the page object. Scope: depended on the specific page object.
	 * @throws PDFException if the object or the matrix is invalid, or the native call fails.
	 */
	public void setMatrix(Matrix matrix) throws PDFException {
		if (handle == 0 || page == null || page.getHandle() == 0) {
			throw new PDFException(9999);
		}
		
		// A null matrix is rejected with -9. Its values are passed on as is, with no range check
		// here.
		if (matrix == null) {
			throw new PDFException(-9);
		}
		
		int error = Na_setMatrix(page.getHandle(), handle, matrix);
		if (error != 0) {
			throw new PDFException(error);
		}
	}
	
	/**
	 * Set the fill color of the page object.
	 * @param fillColor		[in] Fill color value.
	 * @throws PDFException if the object is invalid or the native call fails.
	 */
	public void setFillColor(long fillColor) throws PDFException {
		if (handle == 0 || page == null || page.getHandle() == 0) {
			throw new PDFException(9999);
		}
		
		// Fill and stroke share Na_setColor: false selects fill and true selects stroke, matching
		// the parameter name strokeColor.
		int error = Na_setColor(page.getHandle(), handle, false, fillColor);
		if (error != 0) {
			throw new PDFException(error);
		}
	}
	
	/**
	 * Set the stroke color of the page object.
	 * @param strokeColor		[in] Stroke color value.
	 * @throws PDFException if the object is invalid or the native call fails.
	 */
	public void setStrokeColor(long strokeColor) throws PDFException {
		if (handle == 0 || page == null || page.getHandle() == 0) {
			throw new PDFException(9999);
		}
		
		int error = Na_setColor(page.getHandle(), handle, true, strokeColor);
		if (error != 0) {
			throw new PDFException(error);
		}
	}
	
	/**
	 * Throws on any reflection failure; getMarkedContent catches it.
	 */
	private MarkedContent createMarkedContent(PDFPage page, long markedHanle) throws Exception{
		MarkedContent markedContent = null;
		// MarkedContent's constructor is private, so it is invoked through reflection
		Class<MarkedContent> clazz = MarkedContent.class;
		Class[] params = new Class[]{PDFPage.class, long.class};
		Constructor<MarkedContent> con = clazz.getDeclaredConstructor(params);
		con.setAccessible(true);

		Object[] cparams = new Object[]{page, markedHanle};

		markedContent = con.newInstance(cparams);
		con.setAccessible(false);
		
		return markedContent;
	}

	/**
	 * Get the marked contents of the page object 
	 * @return markedContent indexing object.
	 * @throws PDFException if the object is invalid or the native call fails.
	 */
	public MarkedContent getMarkedContent() throws PDFException {
		if (handle == 0 || page == null || page.getHandle() == 0) {
			throw new PDFException(9999);
		}
		
		// Read back after the native call fills it. No zero check is made before the handle is
		// wrapped.
		Long markedHanle = new Long(0);
		
		int error = Na_getMarkedContent(page.getHandle(), handle, markedHanle);
		if (error != 0) {
			throw new PDFException(error);
		}		

		MarkedContent markedContent = null;
		// A reflection failure is printed and null is returned. MarkedContent.createItemObject
		// instead throws -1 in that case.
		try {
			markedContent = createMarkedContent(page, markedHanle);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return markedContent;
	}

	/**
	 * Release the information associated with current object.
	 * After release, the object is invalid.
	 * 
	 * @throws PDFException if the object is invalid or the native call fails.
	 */
	public void release() throws PDFException {
		if (handle == 0 || page == null || page.getHandle() == 0) {
			throw new PDFException(9999);
		}
		
		// handle and page are cleared only after the native release succeeds, so a failed release
		// leaves the object usable. After a successful one, every method but getType and getHandle
		// throws 9999.
		int error = Na_release(page.getHandle(), handle);
		if (error != 0) {
			throw new PDFException(error);
		}
		
		handle = 0;
		page = null;
	}

	protected native int Na_setMatrix(long pageHandle, long objHandle, Matrix matrix);
	
	protected native int Na_setColor(long pageHandle, long objHandle, boolean strokeColor, long color);
	
	protected native int Na_getMarkedContent(long pageHandle, long objHandle, Long markedContent);
	
	protected native int Na_release(long pageHandle, long objHandle);
}

package com.zaltero.gsdk.pdf.form;

import com.zaltero.gsdk.PDFException;

/**
 * The class <code>PDFFormFiller</code> represents the PDFFormFiller in PDF document.
 */
public class PDFFormFiller {
	private long		mformFillerHandle = 0;
	private PDFForm		mForm = null;
	
	/**
	 * The handle and form are kept as given. A zero handle makes every instance method throw 9999
	 * before any native call.
	 */
	protected PDFFormFiller (PDFForm form, long formFillerHandle) {
		mForm = form;
		mformFillerHandle = formFillerHandle;
	}
	
	public long getHandle() {
		return mformFillerHandle;
	}
	
	/**
	 * Sets form action handler.
	 * 
	 * @param docHandle 		[in] ID of PDFDocument.
	 * @param handler 			[in] Callback handler of form.
	 * @throws PDFException used to define PDF error information.
	 */	
	public static void setActionHandler (long docHandle, FormActionHandler handler)throws PDFException {
		// This method is static and takes a document handle, not this filler. A null handler or a
		// zero document handle is rejected with -9 before the native call.
		if( (null == handler) || 0 == docHandle) {
			throw new PDFException(-9);
		}
		int error = Na_setActionHandler(docHandle, handler);
		if(error != 0)
			throw new PDFException(error);
	}
	
	/**
	 * Sets Highlight color.
	 *  
	 * @param fieldType 		[in] Field type.
	 * @param color 			[in] Fill color value.
	 * @throws PDFException if the form filler is invalid or the native call fails.
	 */	
	public void setHighlightColor(int fieldType, long color) throws PDFException {
		if (mformFillerHandle == 0) {
			throw new PDFException(9999);
		}
		
		// fieldType and color reach the native side unchanged; no range is checked here.
		int error = Na_setHighlightColor(mformFillerHandle, fieldType, color);
		if (error != 0) {
			throw new PDFException(error);
		}
	}
	
	/**
	 * Shows Highlight color.
	 *  
	 * @throws PDFException if the form filler is invalid or the native call fails.
	 */	
	public void showHighlight(boolean bShow) throws PDFException {
		if (mformFillerHandle == 0) {
			throw new PDFException(9999);
		}
		int error = Na_showHighlight(mformFillerHandle, bShow);
		if (error != 0) {
			throw new PDFException(error);
		}
	}
	
	protected static native int Na_setActionHandler(long docHandle,FormActionHandler handler);
	
	protected native int Na_setHighlightColor (long formFillerHandle, int fieldType, long color);
	
	protected native int Na_showHighlight (long formFillerHandle, boolean bShow);
}

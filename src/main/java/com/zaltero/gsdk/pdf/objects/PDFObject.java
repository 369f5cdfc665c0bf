/*
 * Base wrapper holding a native object handle and its owning document. release frees the object
 * through native code using both handles and, on success, zeroes only the object handle, so a
 * second call throws 9999.
 */
package com.zaltero.gsdk.pdf.objects;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFDocument;

/**
 * The class <code>PDFObject</code> represents the object in PDF document.
 */
public class PDFObject {

	protected long mObjHandle = 0;
	protected PDFDocument mDocument = null;

	protected PDFObject(PDFDocument document, long objHandle) {
		mObjHandle = objHandle;
		mDocument = document;
	}

	public long getHandle() {
		return mObjHandle;
	}

	public void release() throws PDFException {
		if (mDocument == null || mDocument.getHandle() == 0 || mObjHandle == 0) {
			throw new PDFException(9999);
		}
		
		long docHandle = mDocument.getHandle();
		int error = Na_release(docHandle, mObjHandle);
		if (error != 0) {
			throw new PDFException(error);
		}
		mObjHandle = 0;
	}

	protected native int Na_release(long docHandle, long objHandle);

}

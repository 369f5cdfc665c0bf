/*
 * Creates native dictionary objects tied to a PDFDocument and reads and writes integer values
 * under string keys. create needs a document with a nonzero handle. The setter and getter also
 * need this dictionary's handle, and then pass both handles and the key to native code. Releasing
 * comes from PDFObject.
 */
package com.zaltero.gsdk.pdf.objects;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFDocument;

public class Dictionary extends PDFObject {
	/**
	 * Protected, so MarkedContent builds instances through reflection from a document and a raw
	 * handle.
	 */
	protected Dictionary(PDFDocument document, long objHandle) {
		super(document, objHandle);
	}
	
	public static Dictionary create(PDFDocument document) throws PDFException {
		
		if (document == null || document.getHandle() == 0) {
			throw new PDFException(-9);
		}
		
		// The handle read back after a zero status becomes the new Dictionary's handle.
		Long dictHandle = new Long(0);
		
		int error = Na_create(document.getHandle(), dictHandle);
		if (error != 0) {
			throw new PDFException(error);
		}
		
		Dictionary dictionary = new Dictionary(document, dictHandle);
		
		return dictionary;
	}


	public void setAtInteger(String key, int number) throws PDFException {
		if (mObjHandle == 0 || mDocument == null || mDocument.getHandle() == 0) {
			throw new PDFException(9999);
		}
		
		// Keys that are null, empty or only whitespace are rejected with -9; for example, " "
		// trims to length 0.
		if (key == null || key.trim().length() == 0) {
			throw new PDFException(-9);
		}
		
		int error = Na_setAtInteger(mDocument.getHandle(), mObjHandle, key, number);
		if (error != 0) {
			throw new PDFException(error);
		}
	}

	public int getInteger(String key) throws PDFException {
		if (mObjHandle == 0 || mDocument == null || mDocument.getHandle() == 0) {
			throw new PDFException(9999);
		}
		
		if (key == null || key.trim().length() == 0) {
			throw new PDFException(-9);
		}
		
		// Returned only when the status is zero, so a failed lookup throws instead of returning 0.
		Integer number = new Integer(0);
		int error = Na_getInteger(mDocument.getHandle(), mObjHandle, key, number);
		if (error != 0) {
			throw new PDFException(error);
		}
		
		return number;
	}

	protected static native int Na_create(long docHandle, Long dictHandle);

	protected native int Na_setAtInteger(long docHandle, long dictHandle, String key, int number);
	
	protected native int Na_getInteger(long docHandle, long dictHandle, String key, Integer number);

}

/*
 * Holds a native layer-context handle with its owning document. It exposes the usage type, reset,
 * and getting and setting visibility for each layer. Every method except getHandle needs a nonzero
 * handle and throws 9999 otherwise. Layer arguments must be non-null with a nonzero handle, or -9
 * is thrown. release frees the native context and zeroes the handle, so every checked method
 * called afterwards throws 9999.
 */
package com.zaltero.gsdk.pdf.layer;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFDocument;

public class LayerContext
{
	/**
	 * Usage-type codes 0 to 3, against which the result of getUsageType can be compared.
	 */
	public static final int USAGETYPE_VIEW = 0;	
	public static final int USAGETYPE_DESIGN = 1;	
	public static final int USAGETYPE_PRINT = 2;	
	public static final int USAGETYPE_EXPORT = 3;	
	
	private long 				handle = 0;
	private PDFDocument 		pdfDocument = null;
	
	private LayerContext(long handle, PDFDocument pdfDocument) {
		this.handle = handle;
		this.pdfDocument = pdfDocument;
	}
	
	public long getHandle() {
		return handle;
	}
	
	public void release() throws PDFException {
		if(handle == 0) {
			throw new PDFException(9999);
		}
		
		int error = Na_release(handle);
		if(error != 0) {
			throw new PDFException(error);
		}
		// The handle is cleared only after a successful native release, so a failed release leaves
		// the object usable. A second release throws 9999 instead of reaching the native release
		// again.
		handle = 0;
		pdfDocument = null;
	}
	
	
	public PDFDocument getDocument() throws PDFException {
		if(handle == 0) {
			throw new PDFException(9999);
		}
		
		return pdfDocument;
	}
	
	public int getUsageType() throws PDFException {
		if(handle == 0) { 
			throw new PDFException(9999);
		}
		
		// Starts at -1; the value read back is returned only when the native status is zero.
		Integer  usType = new Integer(-1);
		
		int error = Na_getUsageType(handle,usType);
		
		if(error != 0) {
			throw new PDFException(error);
		}
		return usType.intValue();
	}
	
	public void reset() throws PDFException {
		if(handle == 0) {
			throw new PDFException(9999);
		}
		
		int error  = Na_reset(handle);
		
		if(error != 0) {
			throw new PDFException(error);
		}
	}
	
	public boolean isVisible (Layer layer) throws PDFException {
		if(handle == 0) {
			throw new PDFException(9999);
		}
		
		if(null == layer || 0 == layer.getHandle()) {
			throw new PDFException(-9);
		}
		
		// The visibility read back is returned only on a zero status; any other status throws.
		Boolean visible = new Boolean(false);
		int error = Na_isVisible(handle, layer.getHandle(),visible);
		if(error != 0) {
			throw new PDFException(error);
		}
		return (boolean) visible;
	}
	
	
	public void setVisible (Layer layer, boolean visible) throws PDFException{
		if(handle == 0) 
		{
			throw new PDFException(9999);
		}
		
		if(null == layer || 0 == layer.getHandle()) {
			throw new PDFException(-9);
		}
		
		int error  = Na_setVisible(handle, layer.getHandle(),visible);
		
		if (error != 0)
			throw new PDFException(error);
	}
	
	
	private native   int Na_release  (long handle);
	private native   int Na_getUsageType (long handle, Integer  usType);
	private native   int Na_reset  (long handle);
	private native   int Na_isVisible (long handle,long layer,Boolean visible);
	private native   int Na_setVisible (long contextHandle,long layerHandle, boolean visible);
}

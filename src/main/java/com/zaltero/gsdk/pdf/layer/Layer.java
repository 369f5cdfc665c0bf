/*
 * Wraps a native layer handle and answers three questions about it: its name, whether it appears
 * on a given page, and whether it has a given usage intent. Each query first rejects a zero handle
 * with error 9999. It then passes the handle to a native call and turns any nonzero status into a
 * PDFException.
 */
package com.zaltero.gsdk.pdf.layer;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFPage;

public class Layer 
{
	private long handle = 0;
	
	/**
	 * Private, so instances are created through reflection, as LayerNode.getLayer does.
	 */
	private Layer(long handle) {
		this.handle = handle;
	}
	
	public long getHandle() {
		return handle;
	}
	
	public String getName() throws PDFException {
		if(handle == 0) {
			throw new PDFException(9999);
		}
		
		// Na_getName reports its status through this object instead of a return code, so the name
		// is returned only when the status read back is zero.
		Integer error = new Integer(0);
		String name = Na_getName(handle, error);
		if(error != 0) {
			throw new PDFException(error);
		}
		return name;
	}
	
	public boolean isInPage (PDFPage page) throws PDFException {
		if(handle == 0) {
			throw new PDFException(9999);
		}
		
		if(null == page || 0 == page.getHandle() ){
			throw new PDFException(-9);
		}
		
		Boolean result = new Boolean(false);
		
		int error = Na_isInPage(handle, page.getHandle(),result);
		
		if(error != 0) {
			throw new PDFException(error);
		}
		
		return (boolean) result;
	}
	
	public boolean hasIntent (String usageType) throws PDFException{
		if(handle == 0) {
			throw new PDFException(9999);
		}
		
		// A null, empty or whitespace-only usage type such as "  " trims to length 0 and is
		// rejected with -9 before any native call.
		if(null == usageType || usageType.trim().length() == 0){
			throw new PDFException(-9);
		}
		
		Boolean result = new Boolean(false);
		int error = Na_hasIntent(handle, usageType,result);
		if(error != 0) {
			throw new PDFException(error);
		}
		return (boolean)result;
	}
	private native String Na_getName (long handle, Integer error);
	private native int Na_isInPage (long handle, long pageHandle, Boolean result);
	private native int Na_hasIntent (long handle, String usageType, Boolean result);
}

/*
 * Reads and writes the script text of a JavaScript action through native calls on the inherited
 * handle.
 */
package com.zaltero.gsdk.pdf.action;

import com.zaltero.gsdk.PDFException;

public class PDFJavascriptAction extends PDFAction {

	protected PDFJavascriptAction(long handle) {
		super(handle);
		
		actionType = 6;
	}

	
	 // javaScript
    public String getJavascript() throws PDFException{
    	if(dataHandle == 0){
    		throw new PDFException(9999);
    	}
    	
		// Errors arrive through errType; any non-zero code throws with that code, and a null
		// script with no error comes back as "", so callers never see null.
		Integer errType = new Integer(0);
		String javaScript = Na_getJavascript(dataHandle, errType);
		if(errType != 0){
			PDFException excption = new PDFException(errType);
			throw excption;
		}
		
		if(javaScript == null){
			javaScript = "";
		}
		
		return javaScript;
    }
    
    public void setJavascript(String javaScript) throws PDFException{
    	if(dataHandle == 0){
    		throw new PDFException(9999);
    	}
    	
    	// Only null is rejected; an empty string goes to the native setter, whose non-zero status
    	// becomes the exception code.
    	if(javaScript == null){
    		throw new PDFException(-9);
    	}
    	
		int ret = Na_setJavascript(dataHandle, javaScript);    	
		if(ret != 0){
			PDFException excption = new PDFException(ret);
			throw excption;
		}
    }
    
    protected native String Na_getJavascript(long dataHandle, Integer resErr);
    
    protected native int Na_setJavascript(long dataHandle, String javaScript);
}

package com.zaltero.gsdk.pdf.action;

import com.zaltero.gsdk.PDFException;

/**
 * Go-to action with type code 1; its setter ignores the native status.
 */
public class PDFGotoAction extends PDFAction {

	protected PDFGotoAction(long handle) {
		super(handle);
		
		actionType = 1;
	}

	
	
    protected native int Na_setDestination(long dataHandle, PDFDestination destination);

    protected native int Na_getDestination(long dataHandle, PDFDestination destination);
    
    /**
    *set the values about destination used to newly set in the next new opened pdf window.
    *@throws PDFException.
    * */	  
    public void setDestination(PDFDestination destination) throws PDFException {
    	if(dataHandle == 0){
    		throw new PDFException(9999);
    	}
    	
    	if(destination == null){
    		throw new PDFException(-9);
    	}
    	
    	// A failure in native code is not reported to the caller.
    	Na_setDestination(dataHandle, destination);
    }
    
    /**
    *get the values about destination used to newly set in the next new opened pdf window.
    *@throws PDFException.
    *@return the reference of destination values. not null.
    * */	    
    public PDFDestination getDestination() throws PDFException {
    	if(dataHandle == 0){
    		throw new PDFException(9999);
    	}
    	
    	// Filled in place by native code, so the result is never null.
    	PDFDestination destination = new PDFDestination();
    	Na_getDestination(dataHandle, destination);
    	return destination;
    }
}

/*
 * Gets and sets the name of a named action through native calls on the inherited handle, throwing
 * PDFException(9999) when that handle is 0.
 */
package com.zaltero.gsdk.pdf.action;

import com.zaltero.gsdk.PDFException;

public class PDFNamedAction extends PDFAction {


	protected PDFNamedAction(long handle) {
		super(handle);
		
		actionType = 8;
	}

	

    // name
    public String getName() throws PDFException{
    	if(dataHandle == 0){
    		throw new PDFException(9999);
    	}
    	
		// The native status arrives through ret; a null name with zero status becomes "".
		Integer ret = new Integer(0);
		String name = Na_getName(dataHandle, ret);
		if(ret != 0){
			throw new PDFException(ret);
		}
		
		if(name == null){
			name = "";
		}
		return name;
    }
    
    public void setName(String name) throws PDFException{
    	if(dataHandle == 0){
    		throw new PDFException(9999);
    	}
    	
    	// Only null is rejected; empty names go to the native setter.
    	if(name == null){
    		throw new PDFException(-9);
    	}
    	
    	int ret = Na_setName(dataHandle, name);
		if(ret != 0){
			throw new PDFException(ret);
		}
    }
    
    
    protected native String Na_getName(long dataHandle, Integer ret);
    protected native int Na_setName(long dataHandle, String name);
}

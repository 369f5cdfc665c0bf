/*
 * Exposes a hide action's list of field names and its hide flag through native calls on the handle
 * inherited from PDFAction. Every method throws PDFException(9999) when that handle is 0.
 */
package com.zaltero.gsdk.pdf.action;

import com.zaltero.gsdk.PDFException;

public class PDFHideAction extends PDFAction {

	protected PDFHideAction(long handle) {
		super(handle);
		
		actionType = 7;
	}

	
	
    // fields
    public String[] getFields() throws PDFException{
    	if(dataHandle == 0){
    		throw new PDFException(9999);
    	}
    	
		// Status comes back through ret; unlike the string getters, a null array is returned as it
		// is.
		Integer ret = new Integer(0);
		String[] fieldsList = Na_getFields(dataHandle, ret);
		if(ret != 0){
			throw new PDFException(ret);
		}
		
		return fieldsList;
    }
    
	/**
     *set new the field names added in the hide action.
     *@param fields: used to set fields. not null. The param can't include empty string or null value.
     *@throws PDFException.
     * */	
    public void setFields(String[] fields) throws PDFException {
    	if(dataHandle == 0){
    		throw new PDFException(9999);
    	}
    	
    	if(fields == null || fields.length <= 0){
    		throw new PDFException(-9);
    	}
    	
    	// Every entry is checked before the native call, so a single null or whitespace-only name
    	// such as "  " rejects the whole array and leaves the stored fields as they were.
    	for(int i = 0; i < fields.length; i++){
    		if(fields[i] == null || fields[i].trim().length() == 0){
        		throw new PDFException(-9);
    		}
    	}
    	
    	// The count is passed alongside the array.
    	int ret = Na_setFields(dataHandle, fields, fields.length);
		if(ret != 0){
			throw new PDFException(ret);
		}
    }
    
    
 // isHide
    public boolean isHide() throws PDFException{
    	if(dataHandle == 0){
    		throw new PDFException(9999);
    	}
    	
		// The flag starts false and is unboxed after the native call, whose status is not used.
		Boolean isHide = new Boolean(false);
		Na_isHide(dataHandle, isHide);
		return isHide;
    }
    
    public void setHide(boolean isHide) throws PDFException{
    	if(dataHandle == 0){
    		throw new PDFException(9999);
    	}
    	
    	Na_setHide(dataHandle, isHide);
    }
	
    
    protected native String[] Na_getFields(long dataHandle, Integer ret);
    protected native int Na_setFields(long dataHandle, String[] fields, int fieldCount);
    protected native int Na_isHide(long dataHandle, Boolean isHide);
    protected native int Na_setHide(long dataHandle, boolean isHide);
}

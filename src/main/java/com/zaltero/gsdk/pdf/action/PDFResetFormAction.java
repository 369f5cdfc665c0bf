package com.zaltero.gsdk.pdf.action;

import com.zaltero.gsdk.PDFException;

/**
 * class to get/set the fields and flags for reset form action.
 */
public class PDFResetFormAction extends PDFAction {
	/**
	 * actionType 10 marks this wrapper as a reset-form action.
	 */
	protected PDFResetFormAction(long handle) {
		super(handle);
		actionType = 10;
	}
	
	/**
	 * Get the name of fields which will be reset.
	 * 
	 * @return		Returns the name array of fields.
	 * @throws PDFException
	 */
	public String[] getFields() throws PDFException {
	    // Zero handle is error 9999, the same as the other action classes.
	    if(dataHandle == 0) {
	        throw new PDFException(9999);
	    }

	    Integer ns = new Integer(0);
	    // Unlike the string getters, a null array is passed through unchanged. Callers must handle
	    // null as well as an empty array.
	    String[] fieldsList = Na_getFields(dataHandle, ns);
	    if (ns.intValue() != 0) {
	        throw new PDFException(ns.intValue());			
	    }
	    return fieldsList;
	}
	
	/**
	 * Set the fields will be reset in the reset form action.
	 * 
	 * @param fields    [in] The name of fields..
	 * @throws PDFException
	 */
	public void setFields(String[] fields) throws PDFException {
		if (dataHandle == 0) {
			throw new PDFException(9999);
		}
		// An empty list is refused as well as null, so this setter cannot clear the field list.
		if (fields == null || fields.length == 0) {
			throw new PDFException(-9);
		}
		for (int i = 0; i < fields.length; i++) {
			// Each name must contain a non-whitespace character. For example, {"a", " "} fails on
			// the second entry before anything reaches native code.
			if (fields[i] == null || fields[i].trim().length() == 0) {
				throw new PDFException(-9);
			}
		}
		
		// The length is passed explicitly and always equals fields.length after the checks above.
		int ret = Na_setFields(dataHandle, fields, fields.length);
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}
	
	/**
	 * Get the flags of reset form action.
	 * 
	 * @return		Returns the flags of reset form action.
	 * @throws PDFException
	 */
	public int getFlags() throws PDFException {
		if (dataHandle == 0) {
			throw new PDFException(9999);
		}
		
		// flags starts at -1. If the native call leaves it untouched, the caller gets -1 (all bits
		// set), not 0.
		Integer flags = new Integer(-1);
		Na_getFlags(dataHandle, flags);
		return flags.intValue();
	}	
	
	/**
	 * Set the flags of reset form action.
	 * 
	 * @param flags	[in] The flags of reset form action.
	 * @throws PDFException
	 */
	public void setFlags(int flags) throws PDFException {
		if (dataHandle == 0) {
			throw new PDFException(9999);
		}

		// The value goes to native code without any range or bit check.
		Na_setFlags(dataHandle, flags);
	}
	
	// native methods
	protected native String[] Na_getFields(long handle, Integer ns);
	protected native int Na_setFields(long handle, String[] fields, int nLength);
	
	protected native int Na_getFlags(long handle, Integer flags);
	protected native int Na_setFlags(long handle, int flags);
}

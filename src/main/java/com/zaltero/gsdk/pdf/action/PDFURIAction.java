package com.zaltero.gsdk.pdf.action;

import com.zaltero.gsdk.PDFException;

/**
 * PDF document-global uniform resource identifier (URI) action,
 * which is executed to resolve a uniform resource identifier.
 */
/**
 * Use PDFURIAction class to create new uri action. get/set url for uri action.
 */
public class PDFURIAction extends PDFAction {
	/**
	 * actionType 4 marks this wrapper as a URI action.
	 */
	protected PDFURIAction(long handle) {
		super(handle);
		actionType = 4;
	}
	
	/**
	 * Get the URL.
	 * 
	 * @return		Returns the URL as a utf8 string.
	 * @throws PDFException
	 */
	public String getURL() throws PDFException {
		// A zero handle is error 9999, as in the other action classes.
		if (dataHandle == 0) {
			throw new PDFException(9999);
		}
		
		// ns is the native status slot, and 0 means success.
		Integer ns = new Integer(0);				
		String url = Na_getURL(dataHandle, ns);		
		if (ns.intValue() != 0) {
			throw new PDFException(ns.intValue());			
		}
		// A missing URL reads back as an empty string, never null.
		if(url == null) {
			url = "";
		}
		
		return url;
	}
	
	/**
	 * Set the URL for the URI action.
	 * 
	 * @param url	[in] The URL as a utf8 string.
	 * @throws PDFException
	 */
	public void setURL(String url) throws PDFException {
		if (dataHandle == 0) {
			throw new PDFException(9999);
		}
		// Only null is refused. An empty URL string is passed on to native code.
		if (url == null) {
			throw new PDFException(-9);
		}
	
		int ret = Na_setURL(dataHandle, url);
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}

	/**
	 * Get if map the mouse position to URL.
	 * 
	 * @return		Returns whether to be map mouse position to URL, TRUE means to map, else note.
	 * @throws PDFException
	 */
	public boolean isMapMousePos() throws PDFException {
		if (dataHandle == 0) {
			throw new PDFException(9999);
		}

		// The flag defaults to false when native code does not set it. The unboxing on return
		// yields a primitive boolean.
		Boolean bSet = new Boolean(false);
		Na_isMapPosition(dataHandle, bSet);
		return bSet;
	}
	
	/**
	 * Set the flag of whether to map mouse position to URL.
	 * 
	 * @param set	[in] Whether to be set map mouse position to URL, TRUE means to map, else note.
	 * @throws PDFException
	 */
	public void setMapMousePos(boolean set) throws PDFException {
		if (dataHandle == 0) {
			throw new PDFException(9999);
		}

		// Nothing is checked from the native return value of this call.
		Na_setMapPosition(dataHandle, set);		
	}
	
	// native methods
	protected native String Na_getURL(long handle, Integer ns);	
	protected native int Na_setURL(long handle, String url);
	
	protected native int Na_isMapPosition(long handle, Boolean set);
	protected native int Na_setMapPosition(long handle, boolean set);	
}

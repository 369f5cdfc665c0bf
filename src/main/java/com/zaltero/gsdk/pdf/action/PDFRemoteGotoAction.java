package com.zaltero.gsdk.pdf.action;

import com.zaltero.gsdk.PDFException;

/**
 * PDF remote go-to action, which is executed to view a specified
 * destination in a different PDF file.
 */
/**
 * Use PDFRemoteGotoAction class to create new remote-goto action. get/set file/destination for remote-goto action. 
 */
public class PDFRemoteGotoAction extends PDFAction {
	/**
	 * Handle-only constructor, so instances come from native code or a subclass. actionType 2 tags
	 * this wrapper as a remote go-to action.
	 */
	protected PDFRemoteGotoAction(long handle) {
		super(handle);
		actionType = 2;
	}
	
	/**
	 * Set the destination information for the destination in the file specified by the action.
	 * 
	 * @param dest	 [in] The destination object.
	 * @throws PDFException
	 */
	public void setDestination(PDFDestination dest) throws PDFException {
		// A zero handle means there is no native action behind this object. Every method here
		// reports it as error 9999 before any native call.
		if (dataHandle == 0) {
			throw new PDFException(9999);
		} else if (dest == null) {
			throw new PDFException(-9);
		}
		
		// The native side reads the fields of dest itself. Nothing is checked from its return
		// here.
		Na_setDestination(dataHandle, dest);
	}
		
	/**
	 * Get the destination information for the destination in the file specified by the action.
	 * 
	 * @return		Returns the destination object.
	 * @throws PDFException
	 */
	public PDFDestination getDestination() throws PDFException {
		if (dataHandle == 0) {
			throw new PDFException(9999);
		}
		
		// The native call fills this empty destination in place, so the caller always receives a
		// fresh object.
		PDFDestination dest = new PDFDestination();
		Na_getDestination(dataHandle, dest);

		return dest;
	}
    
	/**
	 * Get the file that contains the destination to jump to.
	 * 
	 * @return	    Returns the file name as a utf8 string.
	 */
	public String getFileName() throws PDFException {
		if (this.dataHandle == 0) {
			throw new PDFException(9999);
		}
		
		// ns is the status slot the native call writes. It starts at 0 so that "no error" is the
		// default.
		Integer ns = new Integer(0);
		String name = Na_getFileName(dataHandle, ns);
		// A nonzero status is passed straight through as the exception code.
		if (ns.intValue() != 0) {
			throw new PDFException(ns.intValue());
		}
		// A missing name is returned as an empty string rather than null, so callers need no null
		// check.
		if (name == null) {
			name = "";
		}
		return name;
	}
    
	/**
	 * Set the file that contains the destination to jump to.
	 * 
	 * @param fileName	[in] The file name as a utf8 string.
	 * @throws PDFException
	 */
	public void setFileName(String fileName) throws PDFException {
		if (this.dataHandle == 0) {
			throw new PDFException(9999);
		} else if (fileName == null) {
			throw new PDFException(-9);
		}
		
		// A nonzero native result becomes the exception code. An empty file name is not rejected
		// here; only null is.
		int ret = Na_setFileName(dataHandle, fileName);
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}

	/**
	 * Get the destination name of the remote-goto action.
	 * 
	 * @return		Returns the destination name as a utf8 string.
	 * @throws PDFException
	 */
	public String getDestName() throws PDFException {
		if (this.dataHandle == 0) {
			throw new PDFException(9999);
		}
		
		// This follows the same status-slot pattern as getFileName.
		Integer ns = new Integer(0);
		String name = Na_getDestName(dataHandle, ns);
		if (ns.intValue() != 0) {
			throw new PDFException(ns.intValue());
		}
		// As with getFileName, a missing destination name reads back as an empty string.
		if (name == null) {
			name = "";
		}
		
		return name;
	}
	
	/**
	 * Set the destination name of the remote-goto action.
	 * 
	 * @param destName	[in] The destination name as a utf8 string.
	 * @throws PDFException
	 */
	public void setDestName(String destName) throws PDFException {
		if (this.dataHandle == 0) {
			throw new PDFException(9999);
		} else if (destName == null) {
			throw new PDFException(-9);
		}
		
		int ret = Na_setDestName(dataHandle, destName);
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}

	
	// native methods
	protected native int Na_setDestination(long handle, PDFDestination dest);
	protected native int Na_getDestination(long handle, PDFDestination dest);
	protected native String Na_getFileName(long handle, Integer ns);
	protected native int Na_setFileName(long handle, String fileName);
	protected native String Na_getDestName(long handle, Integer ns);
	protected native int Na_setDestName(long handle, String destName);	
}

/*
 * Gives an import-data action access to its attachment, turning native handles into PDFAttachment
 * objects through the inherited createAttachment.
 */
package com.zaltero.gsdk.pdf.action;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFAttachment;

public class PDFImportDataAction extends PDFAction {

	protected PDFImportDataAction(long handle) {
		super(handle);
		
		actionType = 11;
	}
	
	
	public PDFAttachment getAttachment() throws PDFException{
    	if(dataHandle == 0){
    		throw new PDFException(9999);
    	}
    	
    	// A handle of 0 returns null; if createAttachment throws, the stack trace is printed and
    	// null is returned instead of an exception.
    	Long attachHandle = new Long(0);
		Na_getAttachment(dataHandle, attachHandle);
		
		PDFAttachment attachment = null;
		if(attachHandle != 0){
			try {
				attachment = createAttachment(attachHandle);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return attachment;
    }
	
	
	/**
     *set new attachment added in to the importdata action.
     *@param attachment: used to set attachment. not null.
     *@throws PDFException.
     * */	
    public void setAttachment(PDFAttachment attachment) throws PDFException{
    	if(dataHandle == 0){
    		throw new PDFException(9999);
    	}
    	
    	// A released attachment with handle 0 is rejected like null; only the handle is passed to
    	// native code, and the native status is not checked.
    	if(attachment == null || attachment.getHandle() == 0){
    		throw new PDFException(-9);
    	}
    	
    	Na_setAttachment(dataHandle, attachment.getHandle());
    }
    
    protected native int Na_getAttachment(long dataHandle, Long attachHandle);
    
    protected native int Na_setAttachment(long dataHandle, long attachmentHandle);

}

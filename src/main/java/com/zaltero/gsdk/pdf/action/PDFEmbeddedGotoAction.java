package com.zaltero.gsdk.pdf.action;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFAttachment;

/**
 * Wraps a native embedded go-to action; every accessor first checks that dataHandle is nonzero and
 * throws 9999 when it is zero.
 */
public class PDFEmbeddedGotoAction extends PDFAction {

	
	protected PDFEmbeddedGotoAction(long handle) {
		super(handle);
		
		// Each action subclass sets its own type code in the constructor, and this class uses 3.
		actionType = 3;
	}
	

	// target
    public PDFEmbeddedGotoActionTarget getTarget() throws PDFException{
    	if(dataHandle == 0){
    		throw new PDFException(9999);
    	}
    	
		// The native call fills this boxed Long as an out value; a zero left in it means there is
		// no target, so the method returns null.
		Long targetHandle = new Long(0);
		Na_getTarget(dataHandle, targetHandle);
		return targetHandle == 0 ?
				null : new PDFEmbeddedGotoActionTarget(targetHandle);
    }
    
	/**
     *set new the target value.
     *@param target: used to set target value. not null. 
     *@throws PDFException.
     * */	
    public void setTarget(PDFEmbeddedGotoActionTarget target) throws PDFException {
    	if(dataHandle == 0){
    		throw new PDFException(9999);
    	}
    	
    	// A target whose handle is zero, such as one already released, is rejected with -9 just as
    	// a null target is.
    	if(target == null || target.getHandle() == 0){
    		throw new PDFException(-9);
    	}
    	
    	// The int result of the native call is ignored here, so a failed set raises no exception.
    	Na_setTarget(dataHandle, target.getHandle());
    }   
    
    //Attachment
    public PDFAttachment getAttachment() throws PDFException {
    	if(dataHandle == 0){
    		throw new PDFException(9999);
    	}
		// An attachment handle of zero means the action has none, and the method returns null.
		Long attachHandle = new Long(0);
		Na_getAttachment(dataHandle, attachHandle);
		PDFAttachment attachment = null;
		if(attachHandle != 0){
			// Any failure while wrapping the handle is printed and swallowed, so the caller gets
			// null instead of an exception.
			try {
				attachment = super.createAttachment(attachHandle);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return attachment;
    }
    
	/**
     *set new the attachment.
     *@param attachment: used to set attachment value. not null. 
     *@throws PDFException.
     * */	
    public void setAttachment(PDFAttachment attachment) throws PDFException {
    	if(dataHandle == 0){
    		throw new PDFException(9999);
    	}
    	
    	if(attachment == null || attachment.getHandle() == 0){
    		throw new PDFException(-9);
    	}
    	
    	Na_setAttachment(dataHandle, attachment.getHandle());
    }
    
    /**
     * These natives take the destination object itself instead of a handle.
     */
    protected native int Na_setDestination(long dataHandle, PDFDestination destination);

    protected native int Na_getDestination(long dataHandle, PDFDestination destination);
    
    protected native String Na_getDestName(long dataHandle, Integer resErr);
    
    protected native int Na_setDestName(long dataHandle, String destName);
    
    protected native int Na_isNewWindow(long dataHandle, Boolean isNewWindow);
    
    protected native int Na_setNewWindow(long dataHandle, boolean isNewWindow);

    
	/**
     *set new the values about destination used to newly set in the next new opened pdf window.
     *@throws PDFException.
     * */	  
    public void setDestination(PDFDestination destination) throws PDFException {
    	if(dataHandle == 0){
    		throw new PDFException(9999);
    	}
    	
    	if(destination == null){
    		throw new PDFException(-9);
    	}
    	
    	// Any status code this returns is dropped.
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
    	
    	// The destination is filled in place by the native call, so the returned object is never
    	// null even when nothing was read.
    	PDFDestination destination = new PDFDestination();
    	Na_getDestination(dataHandle, destination);
    	return destination;
    }
    
	/**
     *get the name destination value used to be set in the next new opened pdf window.
     *@throws PDFException.
     *@return the reference of destination name. not null.
     * */	     
    public String getDestName() throws PDFException {
    	if(dataHandle == 0){
    		throw new PDFException(9999);
    	}
    	
		// Errors come back through this boxed out parameter, not through a return code.
		Integer errType = new Integer(0);
		String destName = Na_getDestName(dataHandle, errType);
		if(errType != 0){
			PDFException pdfExcption = new PDFException(errType);
			throw pdfExcption;
		}
		
		// A null from native code becomes an empty string, so callers never see null.
		if(destName == null){
			destName = "";
		}
		
		return destName;
    }
    
	/**
     *set name destination value.
     *@param destName: name destination value used to set. not null. 
     *@throws PDFException.
     * */	     
    public void setDestName(String destName) throws PDFException {
    	if(dataHandle == 0){
    		throw new PDFException(9999);
    	}
    	
    	if(destName == null){
    		throw new PDFException(-9);
    	}
    	
		// Unlike the destination and new-window setters, this one turns a nonzero status into an
		// exception.
		int ret = Na_setDestName(dataHandle, destName);    	
		if(ret != 0){
			PDFException excption = new PDFException(ret);
			throw excption;
		}
    }
    
	// newwindow
	/**
     *get the mark that tells the new pdf window whether we will open in the new pdf window.
     *@throws PDFException.
     *@return 'true' means new opened pdf window will be generated. 'false' means old opened pdf window will be used to open pdf window.
     *Noticeably, every new opened pdf window will be not same with old opened pdf window. 
     * */	    
    public boolean isNewWindow() throws PDFException {
    	if(dataHandle == 0){
    		throw new PDFException(9999);
    	}
    	
    	// Starts false, so false is returned if the native call leaves it unchanged.
    	Boolean isNewWindow = new Boolean(false);
    	Na_isNewWindow(dataHandle, isNewWindow);
    	return isNewWindow.booleanValue();
    }
    
	/**
     *set the mark that tells the new pdf window whether we will open in the new pdf window.
     *@throws PDFException.
     *@param isNewWindow: 'true' means new opened pdf window will be generated. 'false' means old opened pdf window will be used to open pdf window. 
     * */	    
    public void setNewWindow(boolean isNewWindow) throws PDFException {
    	if(dataHandle == 0){
    		throw new PDFException(9999);
    	}
    	
    	Na_setNewWindow(dataHandle, isNewWindow);
    }

    
    protected native int Na_getTarget(long dataHandle, Long targetHandle);
    
    protected native int Na_setTarget(long dataHandle, long targetHandle);
    
    protected native int Na_getAttachment(long dataHandle, Long attachHandle);
    
    protected native int Na_setAttachment(long dataHandle, long attachmentHandle);
}

package com.zaltero.gsdk.pdf.action;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFAttachment;

/**
 * Launch action with type code 5.
 */
public class PDFLaunchAction extends PDFAction {

	protected PDFLaunchAction(long handle) {
		super(handle);
		
		actionType = 5;
	}

	
	// Attachment
	public PDFAttachment getAttachment() throws PDFException{
    	if(dataHandle == 0){
    		throw new PDFException(9999);
    	}
    	
    	Long attachHandle = new Long(0);
		Na_getAttachment(dataHandle, attachHandle);
		
		PDFAttachment attachment = null;
		if(attachHandle != 0){
			try {
				// Any wrapping failure is printed and swallowed, so the caller gets null.
				attachment = createAttachment(attachHandle);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return attachment;
    }
	
	
	/**
     *set the attachment.
     *@param attachment: the attachment used to set. not null.
     *@throws PDFException.
     * */	
    public void setAttachment(PDFAttachment attachment) throws PDFException{
    	if(dataHandle == 0){
    		throw new PDFException(9999);
    	}
    	
    	// Unlike the other action classes, a zero handle is not checked here, so it is sent on to
    	// native code.
    	if(attachment == null){
    		throw new PDFException(-9);
    	}
    	
    	// This setter, unlike the embedded and import-data ones, throws on a nonzero native
    	// status.
    	int ret = Na_setAttachment(dataHandle, attachment.getHandle());
		if(ret != 0){
			throw new PDFException(ret);
		}
    }
    
	/**
     *get file name about launch action.
     *@throws PDFException.
     *@return the reference of fileName. not null.
     * */	
    public String getFileName() throws PDFException{
    	if(dataHandle == 0){
    		throw new PDFException(9999);
    	}
    	
		Integer errType = new Integer(0);
		String fileName = Na_getFileName(dataHandle, errType);
		if(errType != 0){
			PDFException excption = new PDFException(errType);
			throw excption;
		}
		
		// Null from native code becomes an empty string, and the other string getters in this
		// class do the same.
		if(fileName == null){
			fileName = "";
		}
		
		return fileName;
    }
    
	/**
     *set the file name.
     *@param fileName: the fileName used to set.not null.
     *@throws PDFException.
     * */	
    public void setFileName(String fileName) throws PDFException{
    	if(dataHandle == 0){
    		throw new PDFException(9999);
    	}
    	
    	if(fileName == null){
    		throw new PDFException(-9);
    	}
    	
		// A nonzero status becomes a PDFException carrying that code.
		int ret = Na_setFileName(dataHandle, fileName);    	
		if(ret != 0){
			PDFException excption = new PDFException(ret);
			throw excption;
		}
    }
    
	/**
     *get the default path.
     *@throws PDFException.
     *@return the reference of default path. not null.
     * */	
    public String getDefaultPath() throws PDFException{
    	if(dataHandle == 0){
    		throw new PDFException(9999);
    	}
		Integer errType = new Integer(0);
		String defaultPath = Na_getDefaultPath(dataHandle, errType);
		if(errType != 0){
			PDFException excption = new PDFException(errType);
			throw excption;
		}
		
		if(defaultPath == null){
			defaultPath = "";
		}
		
		return defaultPath;
    }
    
	/**
     *set the default path.
     *@param defaultPath: the default path value used to set.not null.
     *@throws PDFException.
     * */	
    public void setDefaultPath(String defaultPath) throws PDFException{
    	if(dataHandle == 0){
    		throw new PDFException(9999);
    	}
    	
    	if(defaultPath == null){
    		throw new PDFException(-9);
    	}
    	
		// The empty-string check covers null only; an empty path is still passed to native code.
		int ret = Na_setDefaultPath(dataHandle, defaultPath);    	
		if(ret != 0){
			PDFException excption = new PDFException(ret);
			throw excption;
		}
    }
    
	/**
     *get the operation.
     *@throws PDFException.
     *@return the string value of operation. not null.
     * */	
    public String getOperation() throws PDFException{
    	if(dataHandle == 0){
    		throw new PDFException(9999);
    	}
    	
		Integer errType = new Integer(0);
		String operation = Na_getOperation(dataHandle, errType);
		if(errType != 0){
			PDFException excption = new PDFException(errType);
			throw excption;
		}
		
		if(operation == null){
			operation = "";
		}
		
		return operation;
    }
    
	/**
     *set the operation.
     *@param operation: the value of operation used to set.not null.
     *@throws PDFException.
     * */	
    public void setOperation(String operation) throws PDFException{
    	if(dataHandle == 0){
    		throw new PDFException(9999);
    	}
    	
    	if(operation == null){
    		throw new PDFException(-9);
    	}
    	
		// Any string that is not null is forwarded without further checks.
		int ret = Na_setOperation(dataHandle, operation);    	
		if(ret != 0){
			PDFException excption = new PDFException(ret);
			throw excption;
		}
    }
    
	/**
     *get the parameters.
     *@throws PDFException.
     *@return the string value of parameters. not null.
     * */	
    public String getParameters() throws PDFException{
    	if(dataHandle == 0){
    		throw new PDFException(9999);
    	}
    	
		Integer errType = new Integer(0);
		String parameters = Na_getParameters(dataHandle, errType);
		if(errType != 0){
			PDFException excption = new PDFException(errType);
			throw excption;
		}
		
		if(parameters == null){
			parameters = "";
		}
		
		return parameters;
    }
    
	/**
     *set the parameters.
     *@param parameters: the parameters value used to set.not null.
     *@throws PDFException.
     * */	
    public void setParameters(String parameters) throws PDFException{
    	if(dataHandle == 0){
    		throw new PDFException(9999);
    	}
    	
    	if(parameters == null){
    		throw new PDFException(-9);
    	}
    	
		// Any string that is not null is forwarded without further checks.
		int ret = Na_setParameters(dataHandle, parameters);    	
		if(ret != 0){
			PDFException excption = new PDFException(ret);
			throw excption;
		}
    }
    
    //newwindow
	/**
     *get the mark that tells the new pdf window whether we will open in the new pdf window.
     *@throws PDFException.
     *@return 'true' means new opened pdf window will be generated. 'false' means old opened pdf window will be used to open pdf window.
     *Noticeably, every new opened pdf window will be not same with old opened pdf window. 
     * */	    
    public boolean isNewWindow() throws PDFException{
    	if(dataHandle == 0){
    		throw new PDFException(9999);
    	}
    	
    	Boolean isNewWindow = new Boolean(false);
		// The status is ignored, and false is the default when native code leaves the value unset.
		Na_isNewWindow(dataHandle, isNewWindow);
		return isNewWindow;
    }
    
	/**
     *set the mark that tells the new pdf window whether we will open in the new pdf window.
     *@throws PDFException.
     *@param isNewWindow: 'true' means new opened pdf window will be generated. 'false' means old opened pdf window will be used to open pdf window. 
     * */	    
    public void setNewWindow(boolean isNewWindow) throws PDFException{
    	if(dataHandle == 0){
    		throw new PDFException(9999);
    	}
    	
    	// Any native failure is silent.
    	Na_setNewWindow(dataHandle, isNewWindow);
    }
    
    
    protected native int Na_getAttachment(long dataHandle, Long attachHandle);
    
    protected native int Na_setAttachment(long dataHandle, long attachmentHandle);
    
    protected native String Na_getFileName(long dataHandle, Integer resErr);
    
    protected native int Na_setFileName(long dataHandle, String fileName);
    
    protected native String Na_getDefaultPath(long dataHandle, Integer resErr);
    
    protected native int Na_setDefaultPath(long dataHandle, String defaultPath);
    
    protected native String Na_getOperation(long dataHandle, Integer resErr);
    
    protected native int Na_setOperation(long dataHandle, String operation);
    
    protected native String Na_getParameters(long dataHandle, Integer resErr);
    
    protected native int Na_setParameters(long dataHandle, String parameters);
    
    protected native int Na_isNewWindow(long dataHandle, Boolean isNewWindow);
    
    protected native int Na_setNewWindow(long dataHandle, boolean isNewWindow);
}

/*
 * Wraps a native embedded-goto target record held through a long handle. create builds a target
 * from six values in one static native call, and each getter and setter passes the handle to a
 * matching native function. Targets link into a chain through getNextTarget and setNextTarget, and
 * each step wraps the returned handle in a new Java object. A handle of 0 marks an object that was
 * never set or has been released, and every instance method except getHandle then throws
 * PDFException(9999). String getters turn a null native result into an empty string, while setters
 * reject null with PDFException(-9).
 */
package com.zaltero.gsdk.pdf.action;

import com.zaltero.gsdk.PDFException;

public class PDFEmbeddedGotoActionTarget {
	/**
	 * Native handle of the target; 0 means there is no native object, and release sets it back to
	 * 0.
	 */
	protected long dataHandle = 0;
	/**
	 * Stores the handle without checking it, so a 0 handle gives an object whose methods other
	 * than getHandle throw.
	 */
	protected PDFEmbeddedGotoActionTarget(long handle){
		dataHandle = handle;
	}
	public long getHandle(){
		return dataHandle;
	}
	
	public static PDFEmbeddedGotoActionTarget create(
			String relationship, String fileName,
			String destName, String annotName,
			int pageIndex, int annotIndex) throws PDFException{
		// The native call reports status through ret and the new handle through this argument; a
		// non-zero status throws before any wrapper is made, and a zero handle with zero status
		// returns null instead of a wrapper.
		Long nextTargetHandle = new Long(0);
		int ret = Na_createNewTarget(relationship, fileName, 
				destName, annotName, pageIndex, annotIndex, nextTargetHandle);
		
		if(ret != 0){
			throw new PDFException(ret);
		}
		
		return nextTargetHandle == 0 ?
				null : new PDFEmbeddedGotoActionTarget(nextTargetHandle);
	}

	
	//next
    public PDFEmbeddedGotoActionTarget getNextTarget() throws PDFException{
    	if(dataHandle == 0){
    		throw new PDFException(9999);
    	}
    	
		// Each call wraps the returned handle in a fresh object, so two calls give distinct Java
		// objects for one native handle; a 0 handle ends the chain and yields null.
		Long nextTargetHandle = new Long(0);
		Na_getNextTarget(dataHandle, nextTargetHandle);
		return nextTargetHandle == 0 ?
				null : new PDFEmbeddedGotoActionTarget(nextTargetHandle);
    }
    
	/**
     *set new next target value.
     *@param target: used to set next target value. not null. 
     *@throws PDFException.
     * */	
    public void setNextTarget(PDFEmbeddedGotoActionTarget target) throws PDFException {
    	if(dataHandle == 0){
    		throw new PDFException(9999);
    	}
    	
    	// A released target has handle 0 and is rejected the same way as null.
    	if(target == null || target.getHandle() == 0){
    		throw new PDFException(-9);
    	}
    	
    	Na_setNextTarget(dataHandle, target.getHandle());
    }  
    
    //relationship
    public String getRelationship() throws PDFException{
    	if(dataHandle == 0){
    		throw new PDFException(9999);
    	}
    	
		// Errors come back through errType rather than the return value; any non-zero code becomes
		// the exception code, and a null string with no error is returned as "".
		Integer errType = new Integer(0);
		String relationShip = Na_getRelationship(dataHandle, errType);
		if(errType != 0){
			PDFException excption = new PDFException(errType);
			throw excption;
		}
		
		if(relationShip == null){
			relationShip = "";
		}
		
		return relationShip;
    }
    
    
    public void setRelationship(String relationship) throws PDFException{
    	if(dataHandle == 0){
    		throw new PDFException(9999);
    	}
    	
    	if(relationship == null){
    		throw new PDFException(-9);
    	}
    	
		// Setters report status through the return value instead; non-zero throws with that code.
		int ret = Na_setRelationship(dataHandle, relationship);    	
		if(ret != 0){
			PDFException excption = new PDFException(ret);
			throw excption;
		}
    }
    
    
    //filename
    public String getFileName() throws PDFException{
    	if(dataHandle == 0){
    		throw new PDFException(9999);
    	}
    	
		Integer errType = new Integer(0);
		// Same error and null handling as getRelationship: a non-zero errType throws, and null
		// becomes "".
		String fileName = Na_getFileName(dataHandle, errType);
		if(errType != 0){
			PDFException excption = new PDFException(errType);
			throw excption;
		}
		
		if(fileName == null){
			fileName = "";
		}
		
		return fileName;
    }
    
    public void setFileName(String fileName) throws PDFException{
    	if(dataHandle == 0){
    		throw new PDFException(9999);
    	}
    	
    	if(fileName == null){
    		throw new PDFException(-9);
    	}
    	
		int ret = Na_setFileName(dataHandle, fileName);    	
		if(ret != 0){
			PDFException excption = new PDFException(ret);
			throw excption;
		}
    }
    
    //destname
    public String getDestName() throws PDFException{
    	if(dataHandle == 0){
    		throw new PDFException(9999);
    	}
    	
		Integer errType = new Integer(0);
		// Same pattern as getRelationship, so callers never receive null.
		String destName = Na_getDestName(dataHandle, errType);
		if(errType != 0){
			PDFException excption = new PDFException(errType);
			throw excption;
		}
		
		if(destName == null){
			destName = "";
		}
		
		return destName;
    }
    
    public void setDestName(String destName) throws PDFException{
    	if(dataHandle == 0){
    		throw new PDFException(9999);
    	}
    	
    	// Only null is rejected here; an empty string reaches the native setter.
    	if(destName == null){
    		throw new PDFException(-9);
    	}
    	
		int ret = Na_setDestName(dataHandle, destName);    	
		if(ret != 0){
			PDFException excption = new PDFException(ret);
			throw excption;
		}
    }
    
    //AnnotName
    public String getAnnotName() throws PDFException{
    	if(dataHandle == 0){
    		throw new PDFException(9999);
    	}
    	
		Integer errType = new Integer(0);
		// Same errType and null-to-empty handling as the other string getters.
		String annotName = Na_getAnnotName(dataHandle, errType);
		if(errType != 0){
			PDFException excption = new PDFException(errType);
			throw excption;
		}
		
		if(annotName == null){
			annotName = "";
		}
		
		return annotName;
    }
    
    public void setAnnotName(String annotName) throws PDFException{
    	if(dataHandle == 0){
    		throw new PDFException(9999);
    	}
    	
    	if(annotName == null){
    		throw new PDFException(-9);
    	}
    	
		int ret = Na_setAnnotName(dataHandle, annotName);    	
		if(ret != 0){
			PDFException excption = new PDFException(ret);
			throw excption;
		}
    }
    
    //pageidx
    public int getPageIndex() throws PDFException{
    	if(dataHandle == 0){
    		throw new PDFException(9999);
    	}
    	
    	// Preset to -1 before the native call; the returned status, not this value, decides
    	// success, and on status 0 the unboxed index is returned.
    	Integer pageIndex = new Integer(-1);
    	int ret = Na_getPageIndex(dataHandle, pageIndex);
		if(ret != 0){
			throw new PDFException(ret);
		}
		
		return pageIndex;
    }
    
    public void setPageIndex(int pageIndex) throws PDFException{
    	if(dataHandle == 0){
    		throw new PDFException(9999);
    	}
    	// No range check is done on pageIndex in Java; a non-zero native status becomes the
    	// exception code.
    	int ret = Na_setPageIndex(dataHandle, pageIndex);
		if(ret != 0){
			throw new PDFException(ret);
		}
    }
    
    //annotindex
    public int getAnnotIndex() throws PDFException{
    	if(dataHandle == 0){
    		throw new PDFException(9999);
    	}
    	
    	// Follows getPageIndex: preset to -1, status checked, then unboxed.
    	Integer annotIndex = new Integer(-1);
    	int ret = Na_getAnnotIndex(dataHandle, annotIndex);
		if(ret != 0){
			throw new PDFException(ret);
		}
		
		return annotIndex;
    }
    
    public void setAnnotIndex(int annotIndex) throws PDFException{
    	if(dataHandle == 0){
    		throw new PDFException(9999);
    	}
    	
    	// As with setPageIndex, the index goes to native code unchecked and only a non-zero status
    	// throws.
    	int ret = Na_setAnnotIndex(dataHandle, annotIndex);
		if(ret != 0){
			throw new PDFException(ret);
		}
    }
    
    
    /**
    *destroy the embedded goto action target.
    *@throws PDFException.
    * */
    public void release() throws PDFException {
    	if(dataHandle == 0){
    		throw new PDFException(9999);
    	}
    	
    	// The handle is cleared only after the native release returns 0; on a non-zero status the
    	// exception leaves dataHandle as it was, so release can be called again.
    	int ret = Na_release(dataHandle);	

    	if(ret != 0){
    		throw new PDFException(ret);
    	}
    	
    	// Zeroing the handle makes every later instance call throw PDFException(9999) instead of
    	// passing the released handle to native code.
    	dataHandle = 0;
    }
    
    /**
     * Static because it runs before any instance exists; the new handle comes back through the
     * last argument.
     */
    protected static native int Na_createNewTarget(
			String relationship, String fileName,
			String destName, String annotName,
			int pageIndex, int annotIndex,
			Long nextTargetHandle);
    protected native int Na_getNextTarget(long dataHandle, Long nextTargetHandle);
    protected native int Na_setNextTarget(long dataHandle, long nextTargetHandle);
    /**
     * String getters report errors through the Integer argument, while the other functions return
     * a status code.
     */
    protected native String Na_getRelationship(long dataHandle, Integer errType);
    protected native int Na_setRelationship(long dataHandle, String relationship);
    protected native String Na_getFileName(long dataHandle, Integer errType);
    protected native int Na_setFileName(long dataHandle, String fileName);
    protected native String Na_getDestName(long dataHandle, Integer errType);
    protected native int Na_setDestName(long dataHandle, String destName);
    protected native String Na_getAnnotName(long dataHandle, Integer errType);
    protected native int Na_setAnnotName(long dataHandle, String annotName);
    protected native int Na_getPageIndex(long dataHandle, Integer pageIndex);
    protected native int Na_setPageIndex(long dataHandle, int pageIndex);
    protected native int Na_getAnnotIndex(long dataHandle, Integer annotIndex);
    protected native int Na_setAnnotIndex(long dataHandle, int annotIndex);
    protected native int Na_release(long dataHandle); 
}

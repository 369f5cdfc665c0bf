package com.zaltero.gsdk.pdf;

import com.zaltero.gsdk.PDFException;

/** 
 * Class <CODE>Progress</CODE> represents a page process
 * during rendering a page or an annotation.  
 * 
 */
public class Progress {
	
	/** To be continued  */
	public static final int TOBECONTINUED = 1;
	
	/** 
	 * Finished. It means we now have a result, 
     * and whether the method failed or not, 
     * and whether we found what we were looking for, or not.    
     */
	public static final int FINISHED = 2;
	
	/** 
	 * Rollback for user interface.     
     */
	public static final int ROLLBACK = 3;	
	
	/**
	 * Marker value for a progress that needs no native stepping: continueProgress reports FINISHED
	 * and getPercent reports 100 without calling native code, and release skips the native
	 * release.
	 */
	protected static final long FINISHED_HANDLE = -1L;
	
	private long mProgressHandle = 0L;
	private long mAnnotHandle = 0L;
	private long mFormControlHandle = 0L;
	
	protected void setAnnotHandle(long handle){
		mAnnotHandle = handle;
	}
	
	protected void setFormControlHandle(long handle){
		mFormControlHandle = handle;
	}
		
    /** 
     * A constructor
     * 
     * @param nativeHandle a native handle
     */
	protected Progress(long nativeHandle){
		mProgressHandle = nativeHandle;
	}
	
	/**
	 * Continue process. 
	 * 
	 * @param pause Consumer thread paused time, unit millisecond. 
	 * @return Progress status. see {@link #TOBECONTINUED}, {@link #FINISHED}, {@link #ROLLBACK}.
	 * @exception PDFException If the return value is not e_errSuccess, it means something is wrong. 
	 * 
	 * @see #TOBECONTINUED
	 * @see #FINISHED
	 * @see #ROLLBACK
	 */
	public int continueProgress(int pause)throws PDFException{
		int result = 0;
		
		// A negative pause is rejected before the handle is checked, so a released progress given
		// a negative pause reports -9 rather than 9999.
		if(pause<0){
			throw new PDFException(-9);
		}
		
		// A handle of 0 means never set or already released; 9999 is the code used across these
		// classes for that state.
		if(mProgressHandle==0L){
			throw new PDFException(9999);
		}
		
		if(mProgressHandle==FINISHED_HANDLE){
			result = FINISHED;
		}else{
			result = Na_continue(mProgressHandle,pause);
			// Any native status other than TOBECONTINUED or FINISHED, ROLLBACK included, is raised
			// as an exception carrying that status.
			if(result!=TOBECONTINUED&&result!=FINISHED){
				throw new PDFException(result);
			}
		}
		
		return result;
	}
	
	/** 
	 * Get process percent.
	 * 
	 * @return process percent.
	 * @exception PDFException If the return value is not e_errSuccess, it means something is wrong. 
	 */
	public int getPercent() throws PDFException{
		int result = 0;
		
		if(mProgressHandle==0L){
			throw new PDFException(9999);
		}
		
		if(mProgressHandle==FINISHED_HANDLE){
			result = 100;
		}else{
			
			// The native call writes the percent into this Integer; the int return value is only a
			// status code.
			Integer obj = new Integer(0);
			result = Na_getPercent(mProgressHandle, obj);
			if(result!=0){
				throw new PDFException(result);
			}
			
			result = obj;
		}
		return result;
	}
	
	/** 
	 * Release progress. \n
	 * After the method, the object will not exist. 
	 */
	public void release(){
		// Native release runs only for a real handle; the annotation and form control handles go
		// to it together with the progress handle.
		if(mProgressHandle!=0L && mProgressHandle!=FINISHED_HANDLE)
			Na_release(mProgressHandle,mAnnotHandle,mFormControlHandle);
		
		// All three handles are cleared, so later calls throw 9999 and a second release does
		// nothing.
		mProgressHandle = 0L;
		mAnnotHandle = 0L;
		mFormControlHandle = 0L;
	}
	
	protected native int Na_continue(long progress_handle, int pause);
	protected native int Na_getPercent(long progress_handle,Integer percent);
	protected native int Na_release(long progress_handle,long annot_handle,long formcontrol_handle);
}

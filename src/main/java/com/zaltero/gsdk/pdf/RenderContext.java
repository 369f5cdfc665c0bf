package com.zaltero.gsdk.pdf;

import android.graphics.Matrix;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.layer.LayerContext;

/** 
 * Class <CODE>RenderContext</CODE>  indicates that the contents of document are rendered to a device
 *  and environment related settings.
 * 
 */
public class RenderContext {
	
	/** 
	 * Rendering annotation. 
	 */
	public static final int FLAG_ANNOT = 1;	
	
	/** 
	 * Drop images. 
	 */	
	public static final int FLAG_DROPOBJECTS = 2;
	
	/** 
	 * Ignore annotation. 
	 */
	public static final int FLAG_NOWIDGET = 4;		
	
	/** 
	 * Do not transform annotation.
	 */	
	public static final int FLAG_NOTTRANSFORMICON = 8;
	
	/** 
	 * Limit the size of image cache. 
	 */
	public static final int FLAG_LIMITEDIMAGECACHE = 16;		
	
	/** 
	 * Specify whether no longer to render signature objects
	 */
	public static final int FLAG_NOSIGNATURE = 32;  			     			  
	
	/**
	 * When rendering page, Gaussian filter will be applied to signature objects
	 */
	public static final int FLAG_SIGNATUREGUASSBLUR = 64;
	
	/**
	 * When rendering page, images of signature objects will be converted to gray scale
	 */
	public static final int FLAG_SIGNATUREGRAYSCALE = 128;
	
	/**
	 * These layer flags are single bits above the signature flags, so they can be OR-ed with the
	 * other flags; note PRINT is 256 and DESIGN is 512.
	 */
	public static final int FLAG_OCGDESIGN = 512;
	public static final int FLAG_OCGPRINT = 256;
	public static final int FLAG_OCGEXPORT = 1024;
	
	private long mRContextHandle = 0L;
	
	protected RenderContext(long nativeHandle){
		mRContextHandle = nativeHandle;
	}
	
	public long getHandle(){
		return mRContextHandle;
	}
	
	/** 
	 * Create a RenderContext object. \n
	 * Developer can set different render environment to RenderContext.  
	 * 
	 * @return A RenderContext object.
	 * @exception PDFException If the return value is not e_errSuccess, it means something is wrong. 
	 */
	public static RenderContext create() throws PDFException{
		// The native create writes the new handle into this Long and returns only a status code.
		Long obj = new Long(0);
		int result = Na_create(obj);
		if(result!=0){
			throw new PDFException(result);
		}
		// The Long is auto-unboxed into the constructor's long parameter.
		return new RenderContext(obj);
	}
	
	/** 
	 * Release a RenderContext object. \n
	 * After this function, the object will not exist.
	 * 
	 * @exception PDFException If the return value is not e_errSuccess, it means something is wrong. 
	 */  
	public void release() throws PDFException{
		if(mRContextHandle==0L){
			throw new PDFException(9999);
		}
		
		int result = Na_release(mRContextHandle);
		if(result!=0){
			throw new PDFException(result);
		}
		
		// Cleared only after a successful native release; if the release fails the handle is kept
		// and the call may be retried.
		mRContextHandle = 0L;
	}
	
	/** 
	 * Set flags. \n
	 * By default, rendering annotation, drop images and transform annotation 
	 * are not enabled.So, if development want to set these options, 
	 * you can set flags.
	 * 
	 * @param flags Flags to apply. eg. {@link #FLAG_ANNOT},{@link #FLAG_DROPOBJECTS},
	 * {@link #FLAG_NOWIDGET},{@link #FLAG_NOTTRANSFORMICON},{@link #FLAG_LIMITEDIMAGECACHE}. 
	 * @exception PDFException If the return value is not e_errSuccess, it means something is wrong. 
	 * @see #FLAG_ANNOT
	 * @see #FLAG_DROPOBJECTS
	 * @see #FLAG_NOWIDGET
	 * @see #FLAG_NOTTRANSFORMICON
	 * @see #FLAG_LIMITEDIMAGECACHE
	 */
	public void setFlags(int flags) throws PDFException{
		
		// Flags are a bit set; a negative int would set the sign bit, so it is rejected before any
		// native call.
		if(flags<0){
			throw new PDFException(-9);
		}
		
		if(mRContextHandle==0L){
			throw new PDFException(9999);
		}
		
		int result = Na_setFlags(mRContextHandle, flags);
		if(result!=0){
			throw new PDFException(result);
		}
	}
	
	/** 
	 * Set matrix. 
	 * 
	 * @param matrix Matrix.
	 * @exception PDFException If the return value is not e_errSuccess, it means something is wrong. 
	 */
	public void setMatrix(Matrix matrix) throws PDFException{
		if(mRContextHandle==0L){
			throw new PDFException(9999);
		}
		
		if(matrix==null){
			throw new PDFException(-9);
		}
		
		int result = Na_setMatrix(mRContextHandle, matrix);
		if(result!=0){
			throw new PDFException(result);
		}
	}
	
	/** 
	 * Set halftone limit. 
	 * 
	 * <li> Left shift for number of pixels. For example : 17 will be left shift the screen halftone limit to 0x200 pixels on each side.</li>
	 * <li> Values below 1 are rejected. </li>
	 * 
	 * @param limit Halftone limit.
	 * @exception PDFException If return is not e_errSuccess, something is wrong.
	 */  
	public void setHalftoneLimit(int limit) throws PDFException{
		if(mRContextHandle==0L){
			throw new PDFException(9999);
		}
		
		// The limit is a shift count, so 17 means 1 &lt;&lt; 17 and values below 1 are rejected.
		if(limit<1){
			throw new PDFException(-9);
		}
		
		int result = Na_setHalftoneLimit(mRContextHandle, limit);
		if(result!=0){
			throw new PDFException(result);
		}
	}
	
	/** 
     * Set options. \n
     * When the document is rendered, development can set options to it.
     * 
     * @param param_type Type of the second parameter.
     * @param param Set rendering options, it is object inherits from {@link com.zaltero.gsdk.pdf.RenderOption}.
     * @exception PDFException If the return value is not e_errSuccess, it means something is wrong. 
     */
	public void setOption(int param_type,RenderOption param) throws PDFException{
		if(mRContextHandle==0L){
			throw new PDFException(9999);
		}
		
		if(param==null){
			throw new PDFException(-9);
		}
		
		int result = Na_setOption(mRContextHandle, param_type, param);
		if(result!=0){
			throw new PDFException(result);
		}
	}
	
	public void setLayerContext(LayerContext context) throws PDFException{
		if (mRContextHandle == 0L) {
			throw new PDFException(9999);
		}
		
		// A layer context whose handle is 0 has been released or never created, so it counts as a
		// bad argument rather than a released renderer.
		if (context == null || context.getHandle() == 0L) {
			throw new PDFException(-9);
		}
		
		int result = Na_setLayerContext(mRContextHandle, context.getHandle());
		if (result != 0) {
			throw new PDFException(result);
		}
		
	}

	protected static native int Na_create(Long handle);
	
	private native int Na_setLayerContext(long handle, long contextHandle);
	protected native int Na_release(long handle);
	protected native int Na_setFlags(long handle,int flags);
	protected native int Na_setMatrix(long handle, Matrix matrix);
	protected native int Na_setHalftoneLimit(long handle, int limit);
	protected native int Na_setOption(long handle, int param_type, RenderOption param);
}

package com.zaltero.gsdk.pdf;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import com.zaltero.gsdk.PDFException;

/** 
 * This class is for drawing requested data including bitmap and paths to a target device. 
 *  
 * @see Progress
 */
public class Renderer {
	/** 
	 * LCD text rendering requested
	 */
	public static final int FLAG_LCDTEXT = 0x00000001;
	/** 
	 * Horizontal RGB or vertical BGR when
	 * <CODE>FLAG_LCDTEXT</CODE> is set
	 */
	public static final int FLAG_BGRSTRIPE = 0x00000002;
	/** 
	 * Use anti-aliasing for pure images
	 */
	public static final int FLAG_USEANTIALIAS = 0x00000004;
	/** 
	 * Render text as grayscale even if <CODE>FLAG_LCDTEXT</CODE> is set
	 */
	public static final int FLAG_GRAYSCALE = 0x00000008;
	/** 
	 * No native text cache will be used
	 * even if <CODE>FLAG_GRAYSCALE</CODE> or <CODE>FLAG_LCDTEXT</CODE> is set
	 */
	public static final int FLAG_NONATIVETEXT = 0x00000010;
	/** 
	 * Use gamma adjusted text
	 */
	public static final int FLAG_TEXTGAMMA = 0x00000020;
	
	private long mRendererHandle = 0L;
	
	protected Renderer(long nativeHandle){
		mRendererHandle = nativeHandle;
	}
	
	/** 
     * Get a handle to a PDF renderer object.
     * 
     * @return A handle to a PDF Renderer object.
     */
	public long getHandle(){
		return mRendererHandle;
	}
	
	/** 
	 * Create a Renderer object. \n
	 * Developer need Renderer to draw the rendered bitmap. \n
	 * If you have created a PDFPage object,you need to create a Renderer object to render page.  
	 * 
	 * @param bitmap Android bitmap object. For now, only support RGBA-8888 and RGB-888.
	 * @return A Renderer object.
	 * @exception PDFException If the return value is not e_errSuccess, it means something is wrong. 
	 */
	public static Renderer create(Bitmap bitmap) throws PDFException{
		
		if(bitmap==null){
			throw new PDFException(-9);
		}
		
		// The native create writes the handle into this Long; a non-zero result means no handle
		// was produced.
		Long obj = new Long(0);
		int result = Na_create(bitmap,obj);
		if(result!=0){
			throw new PDFException(result);
		}
		return new Renderer(obj);
	}
	
	/** 
	 * Release a Renderer object. \n
	 * After this function, the object will not exist.
	 * 
	 * @exception PDFException If the return value is not e_errSuccess, it means something is wrong. 
	 */ 	
	public void release() throws PDFException{
		if(mRendererHandle==0L){
			throw new PDFException(9999);
		}
		
		int result = Na_release(mRendererHandle);
		if(result!=0){
			throw new PDFException(result);
		}
		
		// Cleared only after a successful native release, so a failed release leaves the object
		// usable.
		mRendererHandle = 0L;
	}
	
	/** 
	 * Set flags. \n
	 * By default, do not render bmp text and use_anti-alias to pure images.\n
	 * If developer wants to set these settings, you can call this function.
	 * 
	 * @param flags Render flags. For instance: {@link #FLAG_LCDTEXT},{@link #FLAG_USEANTIALIAS},{@link #FLAG_BGRSTRIPE}
	 * @exception PDFException If the return value is not e_errSuccess, it means something is wrong. 
	 */
	public void setFlags(int flags) throws PDFException{
		
		// The argument check comes before the handle check, so a negative value reports -9 even
		// after release.
		if(flags<0){
			throw new PDFException(-9);
		}
		
		if(mRendererHandle==0L){
			throw new PDFException(9999);
		}
		
		int result = Na_setFlags(mRendererHandle, flags);
		if(result!=0){
			throw new PDFException(result);
		}
	}
	
	/** 
	 * Set dither bits. 
	 * 
	 * @param bits Dither bits.
	 * @exception PDFException If return is not e_errSuccess, something is wrong.
	 */
	public void setDitherBits(int bits) throws PDFException{
		if(mRendererHandle==0L){
			throw new PDFException(9999);
		}
		
		// Bits are passed to native code unchecked, unlike flags and gamma.
		int result = Na_setDitherBits(mRendererHandle, bits);
		if(result!=0){
			throw new PDFException(result);
		}
	}
	
	/** 
	 * Set Gamma for global.
	 * 
	 * @param gamma Gamma.
	 * @exception PDFException If the return value is not e_errSuccess, it means something is wrong.
	 */   
	public static void setGamma(float gamma) throws PDFException{
		
		// Gamma is process-wide and not tied to any renderer, so only its value is checked; zero
		// and negative values are rejected.
		if(gamma<=0.0f){
			throw new PDFException(-9);
		}
		
		int result = Na_setGamma(gamma);
		if(result!=0){
			throw new PDFException(result);
		}
	}
	
	/** 
	 * Set clip rect. 
	 * 
	 * @param rect Android rect object.
	 * @exception PDFException If the return value is not e_errSuccess, it means something is wrong. 
	 */    
	public void setClipRect(Rect rect) throws PDFException{
		
		if(mRendererHandle==0L){
			throw new PDFException(9999);
		}
		
		if(rect==null){
			throw new PDFException(-9);
		}
		
		int result = Na_setClipRect(mRendererHandle, rect);
		if(result!=0){
			throw new PDFException(result);
		}
	}
	
	/** 
	 * Draw a bitmap in the target device. \n
	 * Besides, the function's usefulness is competely restricted to the property and action of its Canvas. 
	 * 
	 * @param target_point The top left point in target.  
	 * @param src_bmp Android bitmap.
	 * @param src_rect Android rect. 
	 * @exception PDFException If the return value is not e_errSuccess, it means something is wrong. 
	 */
	public void drawBitmap(Point target_point, Bitmap src_bmp, Rect src_rect) throws PDFException{
		
		if(mRendererHandle==0L){
			throw new PDFException(9999);
		}
		
		// All three arguments are required; one null rejects the whole call before any native
		// work.
		if(target_point==null||src_bmp==null||src_rect==null){
			throw new PDFException(-9);
		}
		
		int result = Na_drawBitmap(mRendererHandle, target_point, src_bmp, src_rect);
		if(result!=0){
			throw new PDFException(result);
		}
	}
	
	protected native int Na_drawBitmap(long handle, Point target_point, Bitmap src_bmp, Rect src_rect);
	
	protected static native int Na_create(Bitmap bitmap,Long obj);
	protected native int Na_release(long handle);	
	protected native int Na_setFlags(long handle, int flags);
	protected native int Na_setDitherBits(long handle, int ditherbits);
	protected native int Na_setClipRect(long handle, Rect rect);
	
	protected static native int Na_setGamma(float gamma);
}

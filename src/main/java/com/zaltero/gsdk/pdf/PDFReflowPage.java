package com.zaltero.gsdk.pdf;

import android.graphics.Matrix;
import android.graphics.Point;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.utils.SizeF;

/**
 * The class represents reflow page which includes paragraphs, images information of PDF page. 
 * PDFReflowPage is used for PDFPage's reflow mode.
 */
public class PDFReflowPage {
	/** Flag of normal reflow page. */
	public static final int REFLOWFLAG_NORMAL = 0x0000;
	/** Flag of image reflow page. */
	public static final int REFLOWFLAG_IMAGE = 0x0001;
	
	
	/**
	 * Native reflow page handle. 0 means released, and every instance method except getHandle
	 * refuses 0 with code 9999.
	 */
	private long mReflowPageHandle = 0;
	
	protected PDFReflowPage(long handle) {
		mReflowPageHandle = handle;
	}
	
	/**
	 * Get handle.
	 * @return handle
	 */
	public long getHandle() {
		return mReflowPageHandle;
	}
	
	/**
	 * Create a PDFReflowPage object.
	 * The PDFReflowPage is used for PDFPage's reflow mode. 
	 *
	 * @param page			[in] The page should be loaded before create a PDFReflowPage object.
	 * @return A PDFReflowPage object, throw PDFException if fails.
	 * @throws PDFException
	 *             			if the method fails, the method will throws a PDFException.
	 *             			You can use PDFException's getLastError() to get the error
	 *             			code. 
	 * 			    		<BR>Error code can be:</BR> 
	 *              		<BR>Constants.e_ErrParam</BR>
	 *              		<BR>Constants.e_ErrOutOfMemory</BR>
	 *              		<BR>Constants.e_Unknown</BR>
	 */
	public static PDFReflowPage create(PDFPage page) throws PDFException {
		// The page must hold a live handle. Because it is an argument, it is refused with -9
		// rather than 9999.
		if(null == page  ||  page.getHandle() == 0) {
			throw new PDFException(-9);
		}
		Long handle = new Long(0);
		
		// The native call writes the new reflow page handle into handle. It is only used after a
		// zero status.
		int ret = Na_create(page.getHandle(), handle);
		if(ret != 0) {
			throw new PDFException(ret);
		}
		
		// The caller owns the new object and must call release() to free it.
		return new PDFReflowPage(handle);
	}
	
	/**
	 * Release the handle of this PDFReflowPage object.
	 *
	 * @throws PDFException
	 *             			if the method fails, the method will throws a PDFException.
	 *             			You can use PDFException's getLastError() to get the error
	 *             			code. 
	 * 			    		<BR>Error code can be:</BR> 
	 *              		<BR>Constants.e_Unknown</BR>
	 */
	public void release() throws PDFException {
		if(mReflowPageHandle == 0) {
			throw new PDFException(9999);
		}
		
		int ret = Na_release(mReflowPageHandle);
		if(ret != 0) {
			throw new PDFException(ret);
		}
		// The handle is cleared only after a successful native release, so calling release() again
		// throws 9999 instead of freeing twice.
		mReflowPageHandle = 0;
	}
	
	/**
	 * Get transformation matrix for reflow, which matrix can transform content rectangle to content 
	 * view according to the given position, size and rotation.
	 * 
	 * @param x						[in] The x-coordinate of the content view.
	 * @param y						[in] The y-coordinate of the content view.
	 * @param width					[in] The width of the content view.
	 * @param height				[in] The height of the content view.
	 * @param rotation				[in] The rotation which should be one of 0, 1, 2, 3.
	 * @return the transformation matrix, throw PDFException if method fails.
	 * @throws PDFException
	 *             			if the method fails, the method will throws a PDFException.
	 *             			You can use PDFException's getLastError() to get the error
	 *             			code. 
	 * 			    		<BR>Error code can be:</BR> 
	 *              		<BR>Constants.e_ErrParam</BR>
	 *              		<BR>Constants.e_Unknown</BR>
	 */
	public Matrix getMatrix(int x, int y, int width, int height, int rotation) throws PDFException {
		if(mReflowPageHandle == 0) {
			throw new PDFException(9999);
		}
		// Only rotations 0 to 3 are accepted. x, y, width and height are passed on without checks.
		if(rotation < 0  ||  rotation > 3) {
			throw new PDFException(-9);
		}
		
		Matrix retMatrix = new Matrix();
		
		int ret = Na_getMatrix(mReflowPageHandle, x, y, width, height, rotation, retMatrix);
		if(ret != 0) {
			throw new PDFException(ret);
		}
		
		return retMatrix;
	}
	
	/**
	 * Set line space for reflow content.
	 * 
	 * @param lineSpacing			[in] The space among lines.
	 * @throws PDFException
	 *             			if the method fails, the method will throws a PDFException.
	 *             			You can use PDFException's getLastError() to get the error
	 *             			code. 
	 * 			    		<BR>Error code can be:</BR> 
	 *              		<BR>Constants.e_Unknown</BR>
	 */
	public void setLineSpace(float lineSpacing) throws PDFException {
		if(mReflowPageHandle == 0) {
			throw new PDFException(9999);
		}
		
		// lineSpacing is not range-checked here; any value goes to the native call.
		int ret = Na_setLineSpace(mReflowPageHandle, lineSpacing);
		if(ret != 0) {
			throw new PDFException(ret);
		}
	}
	
	/**
	 * Set size for reflow PDFPage content view, so the layout will fit the display requirement.
	 *
	 * @param width					[in] The width of reflow content view. It should be greater than 20.
	 * @param height				[in] The height of reflow content view. It should be greater than 20.
	 * @throws PDFException
	 *             			if the method fails, the method will throws a PDFException.
	 *             			You can use PDFException's getLastError() to get the error
	 *             			code. 
	 * 			    		<BR>Error code can be:</BR> 
	 *              		<BR>Constants.e_ErrParam</BR>
	 *              		<BR>Constants.e_Unknown</BR>
	 */
	public void setSize(float width, float height) throws PDFException {
		if(mReflowPageHandle == 0) {
			throw new PDFException(9999);
		}
		// Both sides must be strictly greater than 20. For example, 20 is refused but 20.5 is
		// accepted.
		if(width <= 20  ||  height <= 20) {
			throw new PDFException(-9);
		}
		
		int ret = Na_setSize(mReflowPageHandle, width, height);
		if(ret != 0) {
			throw new PDFException(ret);
		}
	}
	
	/**
	 * Get the the size of actual content.
	 * 
	 * @return the size of actual content.
	 * @throws PDFException
	 *             			if the method fails, the method will throws a PDFException.
	 *             			You can use PDFException's getLastError() to get the error
	 *             			code. 
	 * 			    		<BR>Error code can be:</BR> 
	 *              		<BR>Constants.e_Unknown</BR>
	 */
	public SizeF getContentSize() throws PDFException {
		if(mReflowPageHandle == 0) {
			throw new PDFException(9999);
		}
		SizeF contentSize = new SizeF();
		
		// contentSize is filled in place by the native call.
		int ret = Na_getContentSize(mReflowPageHandle, contentSize);
		if(ret != 0) {
			throw new PDFException(ret);
		}
		
		return contentSize;
	}
	
	
	/**
	 * Get focus data which determined with reflow content view.
	 * 
	 * @param matrix				[in] The transform matrix which will transform content rectangle to content view.
	 * @param focusPoint			[in] The focus point which will be transform to reflow view.
	 * @return the focus data
	 * @throws PDFException
	 *             			if the method fails, the method will throws a PDFException.
	 *             			You can use PDFException's getLastError() to get the error
	 *             			code. 
	 * 			    		<BR>Error code can be:</BR> 
	 *              		<BR>Constants.e_ErrParam</BR>
	 *              		<BR>Constants.e_Unknown</BR>
	 */
	public String getFocusData(Matrix matrix, Point focusPoint) throws PDFException {
		if(mReflowPageHandle == 0) {
			throw new PDFException(9999);
		}
		if(null == matrix  ||  null == focusPoint) {
			throw new PDFException(-9);
		}
		Integer ret = new Integer(0);
		
		// The status comes back through ret. Any nonzero value, including -14, throws.
		String retFocusData = Na_getFocusData(mReflowPageHandle, matrix, focusPoint, ret);
		if(ret != 0) {
			throw new PDFException(ret);
		}
		
		return retFocusData;
	}
	
	/**
	 * Get focus position (reflow coordinate information) which determined with reflow content.
	 * 
	 * @param matrix				[in] the transform matrix which will transform content rectangle to content view.
	 * @param foucsData				[in] The return data of getFocusData method.
	 * @return the focus position in the content view which is built from reflow result.
	 * @throws PDFException
	 *             			if the method fails, the method will throws a PDFException.
	 *             			You can use PDFException's getLastError() to get the error
	 *             			code. 
	 * 			    		<BR>Error code can be:</BR> 
	 *              		<BR>Constants.e_ErrParam</BR>
	 *              		<BR>Constants.e_Unknown</BR>
	 */
	public Point getFocusPos(Matrix matrix, String foucsData) throws PDFException {
		if(mReflowPageHandle == 0) {
			throw new PDFException(9999);
		}
		// focusData is expected from getFocusData. A null or blank string is refused before the
		// native call.
		if(null == matrix  ||  null == foucsData  ||  foucsData.trim().length() < 1) {
			throw new PDFException(-9);
		}
		Point retPos = new Point();
		
		int ret = Na_getFocusPos(mReflowPageHandle, matrix, foucsData, retPos);
		if(ret != 0) {
			throw new PDFException(ret);
		}
		
		return retPos;
	}
	
	/**
	 * Interface for progressive parsing.
	 * <BR>If the returned value is not null, the Progress will be created successfully.</BR>
	 * 
	 * @param flag					[in] The flag value, REFLOWFLAG_NORMAL or REFLOWFLAG_IMAGE.
	 * @return the Progress object.
	 * @throws PDFException
	 *             			if the method fails, the method will throws a PDFException.
	 *             			You can use PDFException's getLastError() to get the error
	 *             			code. 
	 * 			    		<BR>Error code can be:</BR> 
	 *              		<BR>Constants.e_ErrParam</BR>
	 *              		<BR>Constants.e_Unknown</BR>
	 */
	public Progress startParse(int flag) throws PDFException {
		if(mReflowPageHandle == 0) {
			throw new PDFException(9999);
		}
		Long reflowProgressHandle = new Long(0);
		
		// flag is not checked here and goes to the native call as given.
		int ret = Na_startParse(mReflowPageHandle, flag, reflowProgressHandle);
		if(ret != 0) {
			throw new PDFException(ret);
		}
		
		// The returned Progress wraps the native progress handle written by the call.
		Progress progress = new Progress(reflowProgressHandle);
		return progress;
	}
	
	/**
	 * Interface for progressive reflow content rendering.
	 * <BR>If the returned value is not null, the Progress will be created successfully.</BR>
	 * 
	 * @param rc					[in] The render context object.
	 * @param renderer				[in] The renderer object.
	 * @return the Progress object.
	 * @throws PDFException
	 *             			if the method fails, the method will throws a PDFException.
	 *             			You can use PDFException's getLastError() to get the error
	 *             			code. 
	 * 			    		<BR>Error code can be:</BR> 
	 *              		<BR>Constants.e_ErrParam</BR>
	 *              		<BR>Constants.e_Unknown</BR>
	 */
	public Progress startRender(RenderContext rc, Renderer renderer) throws PDFException {
		if(mReflowPageHandle == 0) {
			throw new PDFException(9999);
		}
		// Both the render context and the renderer must be present and hold live handles.
		if(null == rc  ||  rc.getHandle() == 0  ||  null == renderer  ||  renderer.getHandle() == 0) {
			throw new PDFException(-9);
		}
		
		Long renderProgress= new  Long(0);
		
		int ret = Na_startRender(mReflowPageHandle, rc.getHandle(), renderer.getHandle(), renderProgress);
		if(ret != 0) {
			throw new PDFException(ret);
		}
		
		Progress progress = new Progress(renderProgress);
		return progress;
	}
	
	/**
	 * Get the text page object.
	 * 
	 * @return text page object created by this reflow page.
	 * @throws PDFException
	 *             			if the method fails, the method will throws a PDFException.
	 *             			You can use PDFException's getLastError() to get the error
	 *             			code. 
	 * 			    		<BR>Error code can be:</BR> 
	 *              		<BR>Constants.e_Unknown</BR>
	 */
	public PDFTextPage getTextPage() throws PDFException {
		if(mReflowPageHandle == 0) {
			throw new PDFException(9999);
		}
		Long textPageHandle = new Long(0);
		
		int ret = Na_getTextPage(mReflowPageHandle, textPageHandle);
		if(ret != 0) {
			throw new PDFException(ret);
		}
		
		// The text page wraps the handle the native call wrote into textPageHandle.
		PDFTextPage pdfTextPage = new PDFTextPage(textPageHandle);
		return pdfTextPage;
	}
	
	
	
	// ---------JNI native functions----------
	protected static native int Na_create(long pageHandle, Long handle);
	
	protected native int Na_getMatrix(long handle, int x, int y, int width, int height, int rotation, Matrix retMatrix);

	protected native int Na_getFocusPos(long handle, Matrix matrix, String foucsData, Point retPos);

	protected native int Na_getContentSize(long handle, SizeF contentSize);

	protected native int Na_release(long handle);

	protected native int Na_startParse(long handle, int flag, Long reflowProgressHandle);

	protected native int Na_startRender(long handle, long rcHandle, long rendererHandle, Long renderProgress);
	
	protected native String Na_getFocusData(long handle, Matrix matrix, Point focusPoint, Integer ret);

	protected native int Na_setLineSpace(long handle, float lineSpacing);

	protected native int Na_setSize(long handle, float width, float height);

	protected native int Na_getTextPage( long handle, Long textPageHandle);
	
}

package com.zaltero.gsdk.pdf.pageobjects;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFPage;
import com.zaltero.gsdk.pdf.PDFPath;

/**
 * Always reports type 2, matching the value createPageObject maps to this class.
 */
public class PathObject extends PageObject
{
	/**
	 * NONE
	 */
	public static final int FILLMODE_NONE = 0;
	/**
	 * ALTERNATE
	 */
	public static final int FILLMODE_ALTERNATE = 1;
	/**
	 * WINDING
	 */
	public static final int FILLMODE_WINDING = 2;
	
	protected PathObject(PDFPage page, long handle)
	{
		super(page, handle);
	}
	
	/**
	 * Get the type of this page object.
	 * 
	 * @param	None.
	 * 
	 * @return	specify the type of this page object.
	 */
	public int getType()
	{
		return 2;
	}
	
	/**
	 * Create a new page object.
	 * 
	 * @param	page       [in]	    The page.
	 * 
	 * @return	a new page object.
	 * 
	 * @throws	PDFException (Error code is defined by PDFException)
	 */
	public static PathObject create(PDFPage page) throws PDFException
	{
		// Creation only needs a page, so a missing page is an invalid argument here, unlike
		// instance methods which report 9999.
		if (page == null || page.getHandle() == 0)
		{
			throw new PDFException(-9);
		}
		
		Long handle = new Long(0);
		int ret = Na_create(page.getHandle(), handle);
		if (ret != 0)
		{
			throw new PDFException(ret);
		}
		
		// The handle filled in by the native call is unboxed into the wrapper; it is only used
		// when ret is 0.
		PathObject pathObject = new PathObject(page, handle);
		return pathObject;
	}
	
	/**
	 * Set path data for this path object.
	 * 
	 * @param	path         [in]   The path.
	 * 
	 * @return	None.
	 * 
	 * @throws	PDFException (Error code is defined by PDFException)
	 */
	public void setPathData(PDFPath path) throws PDFException
	{
		if (page == null || page.getHandle() == 0)
		{
			throw new PDFException(9999);
		}
		
		if (path == null || path.getHandle() == 0)
		{
			throw new PDFException(-9);
		}
		
		int ret = Na_setPathData(page.getHandle(), handle, path.getHandle());
		if (ret != 0)
		{
			throw new PDFException(ret);
		}
	}
	
	/**
	 * Set fill mode for this path object.
	 * 
	 * @param	fillMode       [in]   The fill mode.
	 * 
	 * @return	None.
	 * 
	 * @throws	PDFException (Error code is defined by PDFException)
	 */
	public void setFillMode(int fillMode) throws PDFException
	{
		if (page == null || page.getHandle() == 0)
		{
			throw new PDFException(9999);
		}
		
		// Only 0, 1 and 2 are accepted; anything outside FILLMODE_NONE..FILLMODE_WINDING is
		// rejected before reaching native code.
		if (fillMode < PathObject.FILLMODE_NONE || fillMode > PathObject.FILLMODE_WINDING)
		{
			throw new PDFException(-9);
		}
		
		int ret = Na_setFillMode(page.getHandle(), handle, fillMode);
		if (ret != 0)
		{
			throw new PDFException(ret);
		}
	}
	
	/**
	 * Set stroke state for this path object.
	 * 
	 * @param	isStroke       [in]   true to stroke.
	 * 
	 * @return	None.
	 * 
	 * @throws	PDFException (Error code is defined by PDFException)
	 */
	public void setStrokeState(boolean isStroke) throws PDFException
	{
		if (page == null || page.getHandle() == 0)
		{
			throw new PDFException(9999);
		}
		
		int ret = Na_setStrokeState(page.getHandle(), handle, isStroke);
		if (ret != 0)
		{
			throw new PDFException(ret);
		}
	}
	
	protected native static int Na_create(long pageHandle, Long pageObject);
	
	protected native int Na_setPathData(long pageHandle, long pageObject, long path);
	
	protected native int Na_setFillMode(long pageHandle, long pageObject, int fillMode);
	
	protected native int Na_setStrokeState(long pageHandle, long pageObject, boolean isStroke);
}

package com.zaltero.gsdk.pdf.pageobjects;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFPage;

/**
 * Wraps a native page-objects handle together with the page it belongs to; every public method
 * requires both a non-zero handle and a page with a non-zero handle.
 */
public class PageObjects
{
	private long handle = 0;
	private PDFPage page = null;
	
	private PageObjects(PDFPage page, long handle)
	{
		this.page = page;
		this.handle = handle;
	}
	
	/**
	 * Turns a native object handle into a Java wrapper chosen by the type the native layer
	 * reports, so callers get the matching subclass.
	 */
	private PageObject createPageObject(long pageObjHandle) throws PDFException
	{
		PageObject object = null;
		
		// A zero handle cannot be queried for its type, so it is rejected before any native call.
		if ( pageObjHandle == 0 )
		{
			throw new PDFException(-9);
		}
		
		Integer ret = new Integer(-1);
		// The native call reports failure through ret rather than its return value, so ret must be
		// checked before type is trusted.
		int type = Na_getType(page.getHandle(), pageObjHandle, ret);
		if (ret.intValue() != 0)
		{
			throw new PDFException(ret);
		}
		
		// Only image (3) and path (2) objects are wrapped.
		if (type == 3)
		{
			object = new ImageObject(page, pageObjHandle);
		}
		else if (type == 2)
		{
			object = new PathObject(page, pageObjHandle);
		}
		else
		{
			throw new PDFException(-16);
		}
		
		return object;
	}
	
	/**
	 * Get the count of page object.
	 * 
	 * @param	type	[in]	The page object type.
	 * 							Note: Types 1, 4 and 5 are not supported.
	 * 
	 * @return	The count of page object of the specified type.
	 * 
	 * @exception	PDFException if this object is invalid, the type is not supported or the native call fails.
	 */
	public int countObjects(int type) throws PDFException
	{
		// A missing page or a zero handle on either side means this wrapper is no longer usable;
		// that case gets its own error code, distinct from bad arguments.
		if (handle == 0
				|| page == null
				|| page.getHandle() == 0)
		{
			throw new PDFException(9999);
		}
		
		// Range check comes first, so a value such as 7 reports an invalid argument while 1, 4 or
		// 5 reports unsupported.
		if (type < 0 || type > 5)
		{
			throw new PDFException(-9);
		}
		else if (type == 1 || type == 4 || type == 5)
		{
			throw new PDFException(-16);
		}
		
		Integer count = new Integer(0);
		
		int ret = Na_countObjects(page.getHandle(), handle, type, count);
		if (ret != 0)
		{
			throw new PDFException(ret);
		}
		
		return (int) count;
	}
	
	/**
	 * Get the specified page object.
	 * 
	 * @param	type	[in]	The page object type.
	 * 							Note: Types 1, 4 and 5 are not supported.
	 * @param	index	[in]	The index of specified type of page object.
	 * 
	 * @return	The page object, or null if the index is out of bounds.
	 * 
	 * @exception	PDFException if this object is invalid, the type is not supported or the native call fails.
	 */
	public PageObject getObject(int type, int index) throws PDFException
	{
		if (handle == 0
				|| page == null
				|| page.getHandle() == 0)
		{
			throw new PDFException(9999);
		}
		
		if (type < 0 || type > 5)
		{
			throw new PDFException(-9);
		}
		else if (type == 1 || type == 4 || type == 5)
		{
			throw new PDFException(-16);
		}
		
		Long pageObjHandle = new Long(0);
		int ret = Na_getObject(page.getHandle(), handle, type, index, pageObjHandle);
		// -14 is not treated as a failure here; it becomes a null result, while any other non-zero
		// code throws.
		if (ret != 0 && ret != -14)
		{
			throw new PDFException(ret);
		}
		
		return (ret == -14) ? null : createPageObject((long) pageObjHandle);
	}
	
	/**
	 * Inserting a page object to specified index.
	 * 
	 * @param	type		[in]	The page object type.
	 * 								Note: Types 1, 4 and 5 are not supported.
	 * @param	index		[in]	The index of specified type of page object.
	 * @param	pageObject	[in]	The page object.
	 * 
	 * @return	None.
	 * 
	 * @exception	PDFException if this object or the arguments are invalid, the type is not supported or the native call fails.
	 */
	public void insertObject(int type, int index, PageObject pageObject) throws PDFException
	{
		if (handle == 0
				|| page == null
				|| page.getHandle() == 0)
		{
			throw new PDFException(9999);
		}
		
		// The object is checked together with the type, so a null object or one with a zero handle
		// reports an invalid argument before the unsupported-type check runs.
		if (type < 0 || type > 5 || pageObject == null || pageObject.getHandle() == 0)
		{
			throw new PDFException(-9);
		}
		else if (type == 1 || type == 4 || type == 5)
		{
			throw new PDFException(-16);
		}
		
		int ret = Na_insertObject(page.getHandle(), handle, type, index, pageObject.getHandle());
		if (ret != 0)
		{
			throw new PDFException(ret);
		}
	}
	
	/**
	 * Generate the page content.
	 * 
	 * @param	None.
	 * 		
	 * @return	None.
	 * 
	 * @exception	PDFException if this object is invalid or the native call fails.
	 */
	public void generateContents() throws PDFException
	{
		if (handle == 0
				|| page == null
				|| page.getHandle() == 0)
		{
			throw new PDFException(9999);
		}
		
		int ret = Na_generateContents(page.getHandle(), handle);
		if (ret != 0)
		{
			throw new PDFException(ret);
		}
	}
	
	protected native int Na_countObjects(long pageHandle, long pageObjectsHandle, int type, Integer count);
	
	protected native int Na_getObject(long pageHandle, long pageObjectsHandle, int type, int index, Long pageObject);
	
	protected native int Na_insertObject(long pageHandle, long pageObjectsHandle, int type, int index, long pageObject);
	
	protected native int Na_generateContents(long pageHandle, long pageObjectsHandle);
	
	protected native int Na_getType(long pageHandle, long pageObject, Integer errorCode);
}

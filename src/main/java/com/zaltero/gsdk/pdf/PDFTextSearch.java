package com.zaltero.gsdk.pdf;

import com.zaltero.gsdk.PDFException;

/**
 * Either built from a text page and started with startSearch, or wrapping an existing native
 * search handle; find methods need a nonzero handle.
 */
public class PDFTextSearch
{
	/**
	 * Search flags: 1: The search case sensitive;</P> 2: The search match whole word only;</P>
	 *                          4: The search consecutively.</P>
	 */
	public static final int FLAG_MATCHCASE = 1;
	public static final int FLAG_MATCHWHOLEWORD = 2;
	public static final int FLAG_CONSECUTIVE = 4;
	
	private PDFTextPage mTextPage = null;
	private long mTextSearchHandle = 0L;
	
	protected PDFTextSearch(long handle)
	{
		mTextSearchHandle = handle;
	}
	
	public long getHandle() {
		return mTextSearchHandle;
	}


	/**
	 * Leaves mTextSearchHandle zero until startSearch succeeds, so findNext before startSearch
	 * throws 9999.
	 */
	public PDFTextSearch(PDFTextPage textpage)
	{
		mTextPage = textpage;
	}
	
	/**
	 * Start search process for specified text and the search details.
	 * @param text				[in] The UTF-8 text to search for.
	 * @param flags				[in] A combination of the FLAG_* constants.
	 * @param startPostion		[in] The start char index where begins the search.if -1, The search will begin the end of the page text. 
	 * @return					Return true means the start is succeeded.
	 * @throws PDFException
	 */
	public boolean startSearch(String text, int flags, int startPostion) throws PDFException 
	{
		// Only a PDFTextSearch built from a text page can start a search; the handle constructor
		// leaves mTextPage null.
		if (null == mTextPage)
		{
			throw new PDFException(9999);
		}
		if (null == text || 0 == text.trim().length() || flags < 0 || flags > 7)
		{
			throw new PDFException(-9);
		}
		if (startPostion < -1)
		{
			return false;
		}
		
		Long searchTextHandle = new Long(0);
		
		// Uses only the text page handle; if that page was released it is zero and is passed to
		// native code unchecked.
		int ret = Na_startSearch(mTextPage.getHandle(), text, flags, startPostion, searchTextHandle);
		
		if (0 != ret && -14 != ret)
		{
			throw new PDFException(ret);
		}
		
		// On -14 the old search handle is kept unchanged and false is returned.
		if (-14 == ret)
		{
			return false;
		}
		else
		{
			// A successful restart overwrites the previous handle without releasing it; call
			// release() first to free it.
			mTextSearchHandle = searchTextHandle;
			return true;
		}
	}
	
	/**
	 * Release search text object and reset the handle to zero.
	 * @throws PDFException
	 */
	public void release() throws PDFException
	{
		if (0 == mTextSearchHandle)
		{
			throw new PDFException(9999);
		}
		
		int ret = Na_release(mTextSearchHandle);
		
		if (ret != 0)
		{
			throw new PDFException(ret);
		}
		
		mTextSearchHandle = 0;
	}
	
	/**
	 * Find next string match.</P>
	 * The function should be called only after the function startSearch has been called.
	 * @return Return true means find succeeded,false means find nothing.
	 * @throws PDFException
	 */
	public boolean findNext() throws PDFException 
	{
		if (0 == mTextSearchHandle)
		{
			throw new PDFException(9999);
		}
		
		Integer isfound = new Integer(0);
		
		int ret = Na_findText(mTextSearchHandle, true, isfound);
		
		if (0 != ret)
		{
			throw new PDFException(ret);
		}
		
		// Any nonzero isfound counts as a match.
		return (0 == isfound) ? false : true;
	}
	
	/**
	 * Find previous string match.</P>
	 * The function should be called only after the function startSearch has been called.
	 * @return Return true means find succeeded,false means find nothing.
	 * @throws PDFException
	 */
	public boolean findPrev() throws PDFException 
	{
		if (0 == mTextSearchHandle)
		{
			throw new PDFException(9999);
		}
		
		Integer isfound = new Integer(0);
		
		int ret = Na_findText(mTextSearchHandle, false, isfound);
		
		if (0 != ret)
		{
			throw new PDFException(ret);
		}
		
		return (0 != isfound) ? true : false;
	}

	/**
	 * Get the string match result.</P>
 	 * The result will a selection object which includes a set of rectangles and the associated text string matched.
	 * @return The text selection object which includes matched text and rectangles.
	 * @throws PDFException
	 */
	public PDFTextSelection getSelection() throws PDFException 
	{
		if (0 == mTextSearchHandle)
		{
			throw new PDFException(9999);
		}
		
		Long textSelectionHandle = new Long(0);
		
		int ret = Na_getSelection(mTextSearchHandle, textSelectionHandle);
		
		if (0 != ret)
		{
			throw new PDFException(ret);
		}
		
		// Each call wraps a new native selection handle that the caller must release separately.
		PDFTextSelection selection = new PDFTextSelection(textSelectionHandle);
		
		return selection;
	}
	
	protected native int Na_startSearch(long textPageHandle, String text, int flags, int startPosition, Long searchTextHandle);
	
	protected native int Na_release(long searchHandle);
	
	protected native int Na_findText(long searchHandle, boolean findNext, Integer found);
	
	protected native int Na_getSelection(long searchHandle, Long selectionHandle);
	
}

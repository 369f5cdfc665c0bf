package com.zaltero.gsdk.pdf;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.utils.FileHandler;

/**
 * Thin wrapper over a native text page; every method checks mTextPageHandle first and throws
 * PDFException(9999) once it is zero, which release() sets.
 */
public class PDFTextPage
{	
	/**
	 * Parse options</P>
	 * This option only used in the way of exporting to a text file, and doesn't do any validity checking.
	 */
	public static final int TEXT_PARSEOPTION_STREAMORDER = 1;
	/**
	 * Values 1 and 2 are bit flags; create(page, option) accepts 0..3, so both may be combined.
	 */
	public static final int TEXT_PARSEOPTION_OUTPUTHYPHEN = 2;
	
	/**
	 * Character state
	 */
	public static final int CHARSTATE_NORMAL = 1;
	public static final int CHARSTATE_GENERATED = 2;
	public static final int CHARSTATE_NONUNICODE = 3;
	

	/**
	 * Retrieved Text direction
	 */
	public static final int TEXTDIRECTION_LEFT = -1;
	/**
	 * Opposite directions are negatives of each other; getNextCharIndexByDirection accepts exactly
	 * the four nonzero values in -2..2.
	 */
	public static final int TEXTDIRECTION_RIGHT = 1;
	public static final int TEXTDIRECTION_UP = -2;
	public static final int TEXTDIRECTION_DOWN = 2;
	
	/**
	 * Zero means released or never created; release() resets to zero so a second release throws
	 * instead of freeing twice.
	 */
	private long mTextPageHandle = 0L;
	
	protected PDFTextPage(long handle)
	{
		mTextPageHandle = handle;
	}

	public long getHandle() {
		return mTextPageHandle;
	}
	
	/**
	 * Create text page object for specified PDF page.
	 * @param page			[in] A PDF page object.
	 * @return The text page object.
	 * @throws PDFException
	 */
	public static PDFTextPage create(PDFPage page) throws PDFException
	{
		if (page == null || 0L == page.getHandle())
		{
			throw new PDFException(-9);
		}
		
		// The native call writes the new handle into this boxed Long; the Java code never
		// reassigns it, so it stays the out-parameter for the result.
		Long handle = new Long(0);
		
		// Any nonzero status fails creation here; unlike the query methods, -14 is not tolerated.
		int ret = Na_create(page.getHandle(), handle);
		
		if (ret != 0)
		{
			throw new PDFException(ret);
		}
		
		return new PDFTextPage(handle);
	}

	/**
	 * Release text page object.
	 * @throws PDFException
	 */
	public void release() throws PDFException
	{
		if (0 == mTextPageHandle)
		{
			throw new PDFException(9999);
		}
		
		int ret = Na_release(mTextPageHandle);
		
		if (ret != 0)
		{
			throw new PDFException(ret);
		}
		
		mTextPageHandle = 0;
	}
	
	/**
	 * Get the count of characters.
	 * @return The count of characters on this text page. -1 means get count fail.
	 * @throws PDFException
	 */
	public int countChars() throws PDFException
	{
		if (0L == mTextPageHandle)
		{
			throw new PDFException(9999);
		}
		
		// -1 is left in place if the native side does not overwrite it, which is how the
		// documented "-1 means fail" arises.
		Integer count = new Integer(-1);
		int ret = Na_countChars(mTextPageHandle, count);
		
		if (0 != ret)
		{
			throw new PDFException(ret);
		}
		
		return count;
	}
	
	/**
	 * Get a string of characters.
	 * @param start		[in] start character index(zero-based).
	 * @param count 	[in] The count of characters. if -1,Retrieve until the last character.
	 * @return Return characters retrieved.Null returned if the parameters invalid.
	 * @throws PDFException
	 */
	public String getChars(int start, int count) throws PDFException
	{
		if (0 == mTextPageHandle)
		{
			throw new PDFException(9999);
		}
		
		// count of -1 means "to the last character"; other negatives and a negative start return
		// null without calling native code.
		if (start < 0 || count < -1)
		{
			return null;
		}
		
		Integer ret = new Integer(0);
		String chars = Na_getChars(mTextPageHandle, start, count, ret);
		
		// -14 is treated as "nothing to return" rather than an error, so chars may be null or
		// empty without an exception.
		if (0 != ret && -14 != ret) 
		{
			throw new PDFException(ret);
		}
		
		return chars;
	}
	
	/**
	 * Get character index at specified position.
	 * @param x				[in] Device pos x,in pixel.
	 * @param y				[in] Device pos y,in pixel.
	 * @param tolerance		[in] The tolerance (in pixels) around the point.
	 * @return Character's index, -1 means no character at the point.
	 * @throws PDFException
	 */
	public int getCharIndexAtPos(float x, float y, float tolerance) throws PDFException
	{
		if (0 == mTextPageHandle)
		{
			throw new PDFException(9999);
		}
		// A negative tolerance is rejected as an invalid parameter (-9) rather than clamped.
		if (tolerance < 0)
		{
			throw new PDFException(-9);
		}
		
		// Stays -1 when no character lies within tolerance of the point, matching the documented
		// "no character" value.
		Integer charIndex = new Integer(-1);
		int ret = Na_getCharIndexAtPos(mTextPageHandle, x, y, tolerance, charIndex);
		
		if (0 != ret && -14 != ret)
		{
			throw new PDFException(ret);
		}
		
		return charIndex;
	}
	
	/**
	 * Get next character index by direction.
	 * @param curIndex		[in] Current character index.
	 * @param direction		[in] Get direction.
	 * @return The next character index; -3 if curIndex is negative.
	 * @throws PDFException
	 */
	public int getNextCharIndexByDirection(int curIndex, int direction) throws PDFException 
	{
		if (0 == mTextPageHandle)
		{
			throw new PDFException(9999);
		}
		
		// Rejects 0 and anything outside -2..2; e.g. direction 3 throws -9, while 1 (right)
		// passes.
		if (0 == direction || direction < TEXTDIRECTION_UP || direction > TEXTDIRECTION_DOWN)
		{
			throw new PDFException(-9);
		}
		
		// A negative curIndex skips the native call entirely and returns -3.
		int index = -3;
		
		if (curIndex >= 0)
		{
			Integer nextIndex = new Integer(-3);
			int ret = Na_getNextCharIndexByDirection(mTextPageHandle, curIndex, direction, nextIndex);
			
			if (0 != ret && -14 != ret)
			{
				throw new PDFException(ret);
			}
			
			index = nextIndex;
		}
		return index;
	}
	
	/**
	 * Get PDF text links.
	 * @return	The text links object.
	 * @throws PDFException
	 */
	public PDFTextLink extractLinks() throws PDFException
	{
		if (0 == mTextPageHandle)
		{
			throw new PDFException(9999);
		}
		
		Long textLink = new Long(0);
		
		int ret = Na_extractLinks(mTextPageHandle, textLink);

		if (0 != ret && -14 != ret)
		{
			throw new PDFException(ret);
		}
		 
		// -14 yields null instead of an empty link object, so callers must null-check.
		return (ret == -14) ? null : new PDFTextLink(textLink);
	}
	
	/**
	 * Start search process for specified text and the search details.
	 * @param text				[in] The UTF-8 text to search for.
	 * @param flags				[in] A combination of the FLAG_* constants in PDFTextSearch class.
	 * @param startPostion		[in] The start char index where begins the search.if -1, The search will begin the end of the page text.
	 * @return The text search object.
	 * @throws PDFException
	 */
	public PDFTextSearch startSearch(String text, int flags, int startPostion) throws PDFException 
	{
		if (0 == mTextPageHandle)
		{
			throw new PDFException(9999);
		}
		// flags is limited to 0..7, the OR of FLAG_MATCHCASE, FLAG_MATCHWHOLEWORD and
		// FLAG_CONSECUTIVE; whitespace-only text is rejected.
		if (null == text || 0 == text.trim().length() || flags < 0 || flags > 7)
		{
			throw new PDFException(-9);
		}
		// -1 is valid (search from the end of the page text); below that returns null rather than
		// throwing.
		if (startPostion < -1)
		{
			return null;
		}
		
		Long searchTextHandle = new Long(0);
		
		int ret = Na_startSearch(mTextPageHandle, text, 
								flags, startPostion, searchTextHandle);
	
		if (0 != ret && -14 != ret)
		{
			throw new PDFException(ret);
		}
		
		return (ret == -14) ? null : new PDFTextSearch(searchTextHandle);
	}
	
	/**
	 * Export text page to text file.
	 * @param file		[in] FileHandler object is used as container to keep the exported text.
	 * @throws PDFException
	 */
	public void exportToFile(FileHandler file) throws PDFException
	{
		if (0 == mTextPageHandle)
		{
			throw new PDFException(9999);
		}
		if (null == file || 0 == file.getHandle())
		{
			throw new PDFException(-9);
		}
		
		int ret = Na_exportToFile(mTextPageHandle, file.getHandle());
	
		if (0 != ret)
		{
			throw new PDFException(ret);
		}
	}
	
	/**
	 * Select text by character range.
	 * @param start			[in] The start character index(zero-based).
	 * @param count			[in] The count of character.
	 * @return The select text object.
	 * @throws PDFException
	 */
	public PDFTextSelection selectByRange(int start, int count) throws PDFException 
	{
		if (0 == mTextPageHandle)
		{
			throw new PDFException(9999);
		}
		// Same range rule as getChars: count -1 means "to the end"; other invalid input returns
		// null.
		if (start < 0 || count < -1)
		{
			return null;
		}
		
		Long selectionHandle = new Long(0);
		
		int ret = Na_selectByRange(mTextPageHandle, start, count, selectionHandle);

		if (0 != ret && -14 != ret)
		{
			throw new PDFException(ret);
		}
		return (ret == -14) ? null : new PDFTextSelection(selectionHandle);
	}
	
	/**
	 * Select text by rectangle.
	 * @param rect			[in] A clipping rectangle, in pixel.
	 * @return The select text object.
	 * @throws PDFException
	 */
	public PDFTextSelection selectByRectangle(RectF rect) throws PDFException 
	{
		if (0 == mTextPageHandle)
		{
			throw new PDFException(9999);
		}
		if (null == rect)
		{
			throw new PDFException(-9);
		}
		
		Long selectionHandle = new Long(0);
		
		int ret = Na_selectByRectangle(mTextPageHandle, rect, selectionHandle);

		// Unlike selectByRange, -14 is not tolerated here and is thrown as an error.
		if (ret != 0)
		{
			throw new PDFException(ret);
		}
		return new PDFTextSelection(selectionHandle);
	}

	/**
	 * A structure used to store text characters information.
	 */
	public static class CharInfo 
	{
		/** Character font; null means retrieved character is a generated character and don't contain font. */
	    public Font font = null;	
	    /** The states of the character. see CHARSTATE_* */
	    public int state = 0;   	
	    /** Character font size,in points; 0 means retrieved character is a generated character and don't contain font size.*/
	    public float fontSize = 0;
	    /** Character's origin,in pixels */
	    public float originX = 0;
		public float originY = 0;
	    
		/** Character's bounding-box, in pixels with left-bottom as the origin. */
	    public RectF bbox = new RectF();
	    
	    /** Character transformation matrix,in pixels*/
	    public Matrix matrix = new Matrix();
	    /**
	     * Filled by the native getCharInfo; converted into font by createFont afterwards.
	     */
	    protected long fontHandle = 0;
	    
	    protected void createFont(long handle)
	    {
	    	// A zero handle leaves font null, which marks a generated character with no font.
	    	if (handle != 0)
			{
				font = new Font(handle);
			}
	    }
	}
	
	/**
	 * Get character information by specified character index.
	 * @param charIndex		[in] Character index, zero-based.
	 * @return Text character information.if the charIndex is invalid,null will be returned.
	 * @throws PDFException
	 */
	public CharInfo getCharInfo(int charIndex) throws PDFException
	{
		if (0 == mTextPageHandle)
		{
			throw new PDFException(9999);
		}
		
		if (charIndex < 0)
		{
			return null;
		}
		CharInfo info = new CharInfo();
		
		int ret = Na_getCharInfo(mTextPageHandle, charIndex, info);
		
		if (0 != ret && -14 != ret)
		{
			throw new PDFException(ret);
		}
		
		// On -14 the partly filled info is discarded and null returned, so callers never see a
		// stale CharInfo.
		if (ret == -14)
		{
			info = null;
		}
		else
		{
			info.createFont(info.fontHandle);
		}
		
		return info;
	}
	
	
	/**
	 * Create text page object for specified PDF page by option.</P>
	 * @param page		[in] A PDF page object.
	 * @param option	[in] The parser option,see TEXT_PARSEOPTION_* below.
			TEXT_PARSEOPTION_STREAMORDER : Output all characters in the order they appear in the original content stream(contentstream), this value is valuable for PDF developer.</P>
			TEXT_PARSEOPTION_OUTPUTHYPHEN	: If there is an automatic, invisible hyphen generated by reflow and which does not exist in the original content stream.</P>
	 * @return The text page object.
	 * @throws PDFException
	 */
	public static PDFTextPage create(PDFPage page, int option) throws PDFException
	{
		if (page == null || 0 == page.getHandle())
		{
			throw new PDFException(-9);
		}
		// option is a bitmask of the two TEXT_PARSEOPTION_* flags, so 3 is the largest valid
		// value.
		if (option < 0 || option > 3)
		{
			throw new PDFException(-9);
		}
		
		Long handle = new Long(0);
		
		int ret = Na_create(page.getHandle(), option, handle);
		
		if (0 != ret)
		{
			throw new PDFException(ret);
		}
		
		return new PDFTextPage(handle);
	}
	
	protected native static int Na_create(long pageHandle,  Long handle);
	
	private native static int Na_create(long pageHandle, int option, Long handle);
	
	protected native int Na_release(long textPageHandle);
	
	protected native int Na_countChars(long textPageHandle, Integer count);
	
	protected native String Na_getChars(long textPageHandle, int start , int count, Integer ret);	
	
	protected native int Na_getCharIndexAtPos(long textPageHandle, float x, float y, float tolerance, Integer charIndex);

	protected native int Na_getNextCharIndexByDirection(long textPageHandle, int curIndex, int direction, Integer nextIndex);
	
	protected native int Na_extractLinks(long textPageHandle, Long textLinkHandle);
	
	protected native int Na_startSearch(long textPageHandle, String text, int flags, int startPosition, Long searchTextHandle);
	
	protected native int Na_exportToFile(long textPageHandle, long fileHandle);
	
	protected native int Na_selectByRange(long textPageHandle, int start, int count, Long selectionHandle);
	
	protected native int Na_selectByRectangle(long textPageHandle, RectF rect, Long selectionHandle);
	
	protected native int Na_getCharInfo(long textPageHandle, int charIndex, CharInfo info);
}

package com.zaltero.gsdk.pdf;

import android.graphics.Bitmap;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.image.Image;
import com.zaltero.gsdk.utils.SizeF;

/**
 * Wraps a native watermark handle; release() zeroes it and later getSize or insertToPage then
 * throw 9999.
 */
public class PDFWatermark
{
	/** Watermark flags for WatermarkSetting.flags. */
	public static final int FLAG_ASPAGECONTENTS = 0;
	/**
	 * FLAG_ASANNOT, FLAG_ONTOP, FLAG_NOPRINT and FLAG_INVISIBLE are single bits meant to be OR-ed;
	 * FLAG_ASPAGECONTENTS is 0, the absence of them all.
	 */
	public static final int FLAG_ASANNOT = 1;
	public static final int FLAG_ONTOP = 2;
	public static final int FLAG_NOPRINT = 4;
	public static final int FLAG_INVISIBLE = 8;
	
	/** The positions for watermark in the PDF page. */
	public static final int POS_TOPLEFT = 0;
	public static final int POS_TOPCENTER = 1;
	public static final int POS_TOPRIGHT = 2;
	public static final int POS_CENTERLEFT = 3;
	public static final int POS_CENTER = 4;
	public static final int POS_CENTERRIGHT = 5;
	public static final int POS_BOTTOMLEFT = 6;
	public static final int POS_BOTTOMCENTER = 7;
	public static final int POS_BOTTOMRIGHT = 8;
	
    /** The alignment of the text. */
	public static final int TEXTALIGNMENT_LEFT = 0;
    public static final int TEXTALIGNMENT_CENTER = 1;
    public static final int TEXTALIGNMENT_RIGHT = 2;
	
    /** The font-style of the text. */
    public static final int FONTSTYLE_NORMAL = 0;
    public static final int FONTSTYLE_UNDERLINE = 1;
	
	protected long mWatermarkHandle = 0L;
	
	protected PDFWatermark(long watermarkHandle)
	{
		mWatermarkHandle = watermarkHandle;
	}
	
	public long getHandle() {
		return mWatermarkHandle;
	}
	
	/** The text properties for the watermark. */
	public static class WatermarkTextProperty
	{
		public Font font = null;
		public float fontSize = 10;
		public long color = 0;
		public int fontStyle = FONTSTYLE_NORMAL; 
		public float lineSpace = 1;
		public int alignment = TEXTALIGNMENT_LEFT;
		
	}
		
	/**
     * The watermark settings.
     */
	public static class WatermarkSetting
	{
		/** Position for watermark in the PDF page. */
        public int position = POS_TOPLEFT;
        
        /**
         * x translate distance of the watermark matrix, default is 0.0, in points.
         * This argument conveys a xoffset in the matrix for the watermark so that it may be adjusted in its properties.
         */
        public float offsetX = 0;

        /**
         * y translate distance of the watermark matrix, default is 0.0, in points.
         * This argument conveys a yoffset in the matrix for the watermark so that it may be adjusted in its properties.
         */
        public float offsetY = 0;
        
        /**
         * Watermark additional flags, eg. FLAG_ASANNOT, FLAG_ONTOP.
         */
        public int flags = FLAG_ASPAGECONTENTS;

        /**
         * x zoom ratio of the watermark matrix, e.g. 0.5 means shrink horizontally with factor of 1/2
         */
        public float scaleX = 1f;

        /**
         * y zoom ratio of the watermark matrix, e.g. 0.5 means shrink vertically with factor of 1/2
         */
        public float scaleY = 1f;

        /**
         * Rotated angle of the watermark, default is 0, the watermark image or text is horizontal. 
         */
        public float rotation = 0;
        
        /** The opacity for watermark, default is 0. */
        public int opacity = 0;
	} // end WatermarkSetting class
	
	
	/**
	 * Create a watermark object from text and specified text style.
	 * @param document			The document object.
	 * @param text				The text string.
	 * @param textProperties	[in] The Watermark text property eg. font、fontSize、textColor and lineSpace.
	 * @param tMatrixSetting	[in]An initial transform matrix and watermark additional flags, eg. offset, scale and rotation. 
	 * @return The watermark object.
	 * @throws PDFException
	 */
	public static PDFWatermark create(PDFDocument document, String text, 
			WatermarkTextProperty textProperties, 
			WatermarkSetting tMatrixSetting) throws PDFException
	{
		// Text that is empty after trimming is rejected, so a whitespace-only watermark cannot be
		// created.
		if (null == document || 0 == document.getHandle() || null == text || 0 == text.trim().length()
				|| null == textProperties || null == tMatrixSetting)
		{
			throw new PDFException(-9);
		}
		
		Long watermarkHandle = new Long(0);
		
		int ret = Na_createFromText(document.getHandle(), text, textProperties, tMatrixSetting, watermarkHandle);
		
		if (0 != ret)
		{
			throw new PDFException(ret);
		}
		
		return new PDFWatermark(watermarkHandle);
	}
	
	/**
	 * Create a watermark object from image and specified style.
	 * @param document			The document object.
	 * @param image				[in] Source image object for FPDFWatermarkCreateFromImage API.
	 * @param tMatrixSetting	[in] An initial transform matrix and watermark additional flags, eg. offset, scale and rotation.
	 * @return The watermark object.
	 * @throws PDFException
	 */
	public static PDFWatermark create(PDFDocument document,Image image, 
			WatermarkSetting tMatrixSetting) throws PDFException
	{
		if (document == null || document.getHandle() == 0 || image == null 
				|| tMatrixSetting == null)
		{
			throw new PDFException(-9);
		}
		
		Long watermarkHandle = new Long(0);
		
		int ret;
		// Bitmap-backed images go through the bitmap path using the current frame, so the image
		// handle is checked only for non-bitmap images.
		if (image.isAndroidBitmap())
		{
			ret = Na_createFromBitmap(document.getHandle(), image.getCurrentFrameBitmap(), tMatrixSetting, watermarkHandle);
		}
		else
		{
			// A zero handle on a non-bitmap image is rejected before the native call.
			if (image.getHandle() == 0)
			{
				throw new PDFException(-9);
			}
			ret = Na_createFromImage(document.getHandle(), image.getHandle(), tMatrixSetting, watermarkHandle);
		}
		
		if (0 != ret)
		{
			throw new PDFException(ret);
		}
		
		return new PDFWatermark(watermarkHandle);
		
	}
	
	/**
	 * Create a watermark object from existing pages and specified style.
	 * @param document			The document object.
	 * @param page				[in] Source page object for FPDFWatermarkCreateFromPage API.
	 * @param tMatrixSetting	[in] An initial transform matrix and watermark additional flags, eg. offset, scale and rotation.
	 * @return The watermark object.
	 * @throws PDFException
	 */
	public static PDFWatermark create(PDFDocument document,PDFPage page, 
			WatermarkSetting tMatrixSetting) throws PDFException
	{
		if (document == null || document.getHandle() == 0 || page == null 
				|| page.getHandle() == 0 ||  tMatrixSetting == null)
		{
			throw new PDFException(-9);
		}
		
		Long watermarkHandle = new Long(0);
		
		// The source page handle must be nonzero; the page is only read here and stays owned by
		// the caller.
		int ret = Na_createFromPage(document.getHandle(), page.getHandle(), tMatrixSetting, watermarkHandle);
		
		if (0 != ret)
		{
			throw new PDFException(ret);
		}
		
		return new PDFWatermark(watermarkHandle);
	
	}
	
	/**
	 * Create a watermark object from bitmap and specified style.</P>
	 * @param document			The document object.
	 * @param bitmap			[in] Source bitmap object for FPDFWatermarkCreateFromBitmap API.
	 * @param tMatrixSetting	[in] An initial transform matrix and watermark additional flags, eg. offset, scale and rotation.
	 * @return The watermark object.
	 * @throws PDFException
	 */
	public static PDFWatermark create(PDFDocument document,Bitmap bitmap, 
			WatermarkSetting tMatrixSetting) throws PDFException
	{
		if (document == null || document.getHandle() == 0 || bitmap == null || tMatrixSetting == null)
		{
			throw new PDFException(-9);
		}
		
		Long watermarkHandle = new Long(0);
		
		int ret = Na_createFromBitmap(document.getHandle(), bitmap, tMatrixSetting, watermarkHandle);
		
		if (0 != ret)
		{
			throw new PDFException(ret);
		}
		
		return new PDFWatermark(watermarkHandle);
	}
	
	/**
	 * Get the watermark's display size.
	 * @return The display size.
	 * @throws PDFException
	 */
	public SizeF getSize() throws PDFException
	{
		if (mWatermarkHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		SizeF size = new SizeF();
		
		// The native side fills size in place; it is returned only when the status is 0.
		int ret = Na_getSize(mWatermarkHandle, size);
		
		if (0 != ret)
		{
			throw new PDFException(ret);
		}
		
		return size;
	}
	
	/**
	 * Release watermark object and reset the handle to zero.
	 * @throws PDFException
	 */
	public void release() throws PDFException
	{
		if (mWatermarkHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		int ret = Na_release(mWatermarkHandle);
		
		if (0 != ret)
		{
			throw new PDFException(ret);
		}
		
		mWatermarkHandle = 0;
	}
	
	/**
	 * Insert watermark to specified page.
	 * @param page		A PDF page. 
	 * @throws PDFException
	 */
	public void insertToPage(PDFPage page) throws PDFException
	{
		if (mWatermarkHandle == 0)
		{
			throw new PDFException(9999);
		}
		if (page == null || page.getHandle() == 0)
		{
			throw new PDFException(-9);
		}
		
		// The watermark is not consumed; the same object can be inserted into several pages before
		// release().
		int ret = Na_insertToPage(mWatermarkHandle, page.getHandle()); 
		
		if (0 != ret)
		{
			throw new PDFException(ret);
		}
	}

	protected static native int Na_createFromText(long documentHandle, String text,WatermarkTextProperty textProperties, 
	                WatermarkSetting tMatrixSetting, Long watermarkHandle);
	
	protected static native int Na_createFromImage(long documentHandle, long imageHandle,
			WatermarkSetting tMatrixSetting, Long watermarkHandle);
	
	protected static native int Na_createFromBitmap(long documentHandle, Bitmap bitmap,
			WatermarkSetting tMatrixSetting, Long watermarkHandle);
	
	protected static native int Na_createFromPage(long documentHandle, long pageHandle,
			WatermarkSetting tMatrixSetting, Long watermarkHandle);
	
	protected native int Na_release(long watermarkHandle);
	
	protected native int Na_insertToPage(long watermarkHandle, long pageHandle);
	
	protected native int Na_getSize(long watermarkHandle, SizeF size);
	
}

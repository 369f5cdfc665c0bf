package com.zaltero.gsdk.pdf.annots;

import com.zaltero.gsdk.PDFException;

/** Class for "Square" annotation*/
public class Square extends Markup{
	protected Square(long handle) {
		super(handle);
	}
	
	/** Gets the fill color.
	 * @return The fill color.
	 * @exception PDFException
	 */
	public long getFillColor() throws PDFException {
		if (mAnnotHandle == 0) {
			throw new PDFException(9999);
		}
		Long color = new Long(0L);
		// true selects the fill color. A missing fill (-14) returns 0.
		int result = Na_getColor(mAnnotHandle, true, color);
		if (result != 0 && result != -14) {
			throw new PDFException(result);
		}
		
		return color.longValue();
	}
	
	/** Gets the margins of the Square annotion's inner rectangle.
	 * @return An array of the margins.
	 * @exception PDFException
	 */
	public float[] getInnerRectMargin() throws PDFException {
		if (mAnnotHandle == 0) {
			throw new PDFException(9999);
		}
		
		// Four slots receive the left, top, right and bottom margins filled by the native call.
		float[] margin = new float[4];
		int result = Na_getInnerRectMargin(mAnnotHandle, margin);
		if (result != 0 && result != -14) {
			throw new PDFException(result);
		}
		// No margins stored is reported as null, not as zeros.
		if (result == -14)
			margin = null;
		
		return margin;
	}
	
	/** Sets the fill color.
	 * @param color [in] The fill color to be set. The value is composed of 32-bit integer, including RGB infomation. the highest 8 bits are not set.
	 * @exception PDFException
	 */
	public void setFillColor(long color) throws PDFException {
		if (mAnnotHandle == 0) {
			throw new PDFException(9999);
		}
		// Unlike Polygon and Polyline, negative colors are not rejected here.
		int result = Na_setColor(mAnnotHandle, true, color);
		if (result != 0) {
			throw new PDFException(result);
		}
	}
	
	/** Sets the margins of the Square annotion's inner rectangle.
	 * @param margin [in] The left,top,right,bottom margins of the inner rectangle.
	 * @exception PDFException
	 */
	public void setInnerRectMargin(float[] margin) throws PDFException {
		if (mAnnotHandle == 0) {
			throw new PDFException(9999);
		}
		
		// Exactly four values are required, in left, top, right, bottom order, and none may be
		// negative.
		if (margin == null || margin.length != 4) 
			throw new PDFException(-9);
		for (int i=0; i < margin.length; i++) {
			if (margin[i] < 0) 
				throw new PDFException(-9);
		}
		int result = Na_setInnerRectMargin(mAnnotHandle, margin);
		if (result != 0) {
			throw new PDFException(result);
		}
	}
	
	/** Resets the appearance stream of the Square annotation. */
	public void resetAppearance() throws PDFException {
		if (mAnnotHandle == 0) {
			throw new PDFException(9999);
		}
		int result = Na_resetAppearance(mAnnotHandle);
		if (result != 0) {
			throw new PDFException(result);
		}
	}
}

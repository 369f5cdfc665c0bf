package com.zaltero.gsdk.pdf.annots;

import com.zaltero.gsdk.PDFException;

/** Class for "TextMarkup" annotation*/
public class TextMarkup extends Markup{
	protected TextMarkup(long handle) {
		super(handle);
	}
	
	/** Gets Quadpoints of the current text markup annotation. 
	 * Quadpoints include an array of QuadpointsF, which specify the areas that were highlighted, underlined,squiggly or "struckout".
	 * @return An array of QuadpointsF.
	 * @exception PDFException
	 */
	public QuadpointsF[] getQuadPoints() throws PDFException {
		if (mAnnotHandle == 0) {
			throw new PDFException(9999);
		}
		Integer result = new Integer(0);
		// On -14 the array is returned as the native call gave it, so it may be null.
		QuadpointsF[] points =  Na_getQuadPoints(mAnnotHandle, result);
		if (result.intValue() != 0 && result.intValue() != -14) {
			throw new PDFException(result);
		}
		
		return points;
	}
	
	/** Sets Quadpoints of the current text markup annotation.
	 * @param quadPoints [in] An array of QuadpointsF, which specify the areas that were highlighted, underlined, "struckout" or squiggly.
	 * @exception PDFException
	 */
	public void setQuadPoints(QuadpointsF[] quadPoints) throws PDFException {
		if (mAnnotHandle == 0) {
			throw new PDFException(9999);
		}
		// At least one quad is required, and every element must be non-null before the native
		// call.
		if (quadPoints == null || quadPoints.length == 0 ) {
			throw new PDFException(-9);
		}
		for (int i = 0; i < quadPoints.length; i++) {
			if (quadPoints[i] == null) {
				throw new PDFException(-9);
			}
		}
		
		int result = Na_setQuadPoints(mAnnotHandle, quadPoints);
		if (result != 0) {
			throw new PDFException(result);
		}
	}
	
	/** Resets the appearance stream of the text markup annotation. */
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

package com.zaltero.gsdk.pdf.annots;

import android.graphics.PointF;

import com.zaltero.gsdk.PDFException;

/** Class for "Polyline" annotation*/
public class Polyline extends Markup{
	protected Polyline(long handle) {
		super(handle);
	}
	
	/** Gets the fill color.
	 * @return The fill color.
	 * @exception PDFException
	 */
	public long getFillColor() throws PDFException {
		if (0 == mAnnotHandle) {
			throw new PDFException(9999);
		}
		Long color = new Long(0L);
		// true selects the fill color. -14 means no fill color and returns 0, so 0 cannot tell
		// black from unset.
		int result = Na_getColor(mAnnotHandle, true, color);
		if (result != 0 && result != -14) {
			throw new PDFException(result);
		}
		
		return color.longValue();
	}
	
	/** Gets line ending styles of the polyline. 
	 * @return An array of string of line ending styles, which includes starting line ending style and ending line ending style at most.
	 * @exception PDFException
	 */
	public String[] getLineEndingStyles() throws PDFException{
		if (0 == mAnnotHandle) {
			throw new PDFException(9999);
		}
		Integer result = new Integer(0);
		// Result is an out-parameter filled by the native call. -14 means no line ending styles
		// are stored.
		String[] style = Na_getLineEndingStyles(mAnnotHandle, result);
		if (result.intValue() != 0 && result.intValue() != -14) {
			throw new PDFException(result);
		}	
		
		// Maps "not present" to null so callers can tell absence from an empty array.
		if(result.intValue() == -14) {
			style = null;
		}
			
		return style;	
	}
	
	/** Sets line ending styles of the polyline. 
	 * @param startingStyle [in] Starting line ending style.
	 * @param endingStyle [in] Ending line ending style.
	 * @exception PDFException
	 */
	public void setLineEndingStyle(String startingStyle, String endingStyle) throws PDFException {
		if (0 == mAnnotHandle) {
			throw new PDFException(9999);
		}
		// Both styles are required together. Blank or whitespace-only names are rejected before
		// reaching native code.
		if (startingStyle == null || startingStyle.trim().length() == 0 
				|| endingStyle == null || endingStyle.trim().length() == 0) {
			throw new PDFException(-9);
		}
		int result = Na_setLineEndingStyles(mAnnotHandle, startingStyle, endingStyle);
		if (result != 0) {
			throw new PDFException(result);
		}
	}
	
	/**Gets vertices of the polyline.
	 * @return An array of vertices of the polyline in PDF space, which consists of a series of vertices' coordinates.
	 * @exception PDFException
	 */
	public PointF[] getVertices() throws PDFException {
		if (0 == mAnnotHandle) {
			throw new PDFException(9999);
		}
		Integer result = new Integer(0);
		float[] vertice = Na_getVertices(mAnnotHandle, result);
		// On -14 the returned array is still dereferenced below, so the native side must return a
		// non-null array in that case.
		if (result.intValue() != 0 && result.intValue() != -14) {
			throw new PDFException(result);
		}
		// Pairs consecutive floats into points. For example, {10,20,30,40} gives (10,20) and
		// (30,40).
		PointF[] vertices = new PointF[vertice.length/2]; 
		for (int i = 0; i< vertice.length; i = i + 2) {
			vertices[i/2] = new PointF(vertice[i], vertice[i + 1]);
		}
				
		return vertices;
	}
	
	/** Sets vertices of the polyline.
	 * @param vertices [in] An array of vertices of the polyline in PDF space, which consists of a series of vertices' coordinates.
	 * @exception PDFException
	 */
	public void setVertices(PointF[] vertices) throws PDFException {
		if (0 == mAnnotHandle) {
			throw new PDFException(9999);
		}
		if (vertices == null || vertices.length <= 0) {
			throw new PDFException(-9);
		}
		// Interleaves x and y per point. Even indexes hold x, odd indexes hold y.
		float[] fVertices = new float[vertices.length * 2];
		for (int i = 0; i < vertices.length * 2; i++) {
			if (i % 2 == 0 )
				fVertices[i] = vertices[i/2].x;
			else 
				fVertices[i] = vertices[i/2].y;
		}
		int result = Na_setVertices(mAnnotHandle, fVertices);
		if (result != 0) {
			throw new PDFException(result);
		}
	}
	
	/** Sets the fill color.
	 * @param color [in] The fill color to be set. The value is composed of 32-bit integer, including RGB infomation. the highest 8 bits are not set.
	 * @exception PDFException
	 */
	public void setFillColor(long color) throws PDFException {
		if (0 == mAnnotHandle) {
			throw new PDFException(9999);
		}
		// Negative colors are rejected. The upper 8 bits are documented as unused but not checked.
		if (0 > color) {
			throw new PDFException(-9);
		}
		int result = Na_setColor(mAnnotHandle, true, color);
		if (result != 0) {
			throw new PDFException(result);
		}
	}
	
	/** Resets the appearance stream of the polyline annotation. */
	public void resetAppearance() throws PDFException {
		if (0 == mAnnotHandle) {
			throw new PDFException(9999);
		}
		int result = Na_resetAppearance(mAnnotHandle);
		if (result != 0) {
			throw new PDFException(result);
		}
	}
}

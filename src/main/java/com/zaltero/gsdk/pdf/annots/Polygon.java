package com.zaltero.gsdk.pdf.annots;

import android.graphics.PointF;

import com.zaltero.gsdk.PDFException;

/** Class for "Polygon" annotation*/
public class Polygon extends Markup{
	protected Polygon(long handle) {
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
		// Passing true selects the fill (interior) color rather than the border color. -14 is
		// accepted as "not set", so the default 0 from line 22 is returned.
		int result = Na_getColor(mAnnotHandle, true, color);
		if (result != 0 && result != -14) {
			throw new PDFException(result);
		}
		
		return color.longValue();
	}
	
	/**Sets the fill color.
	 * @param color [in] The fill color to be set. The value is composed of 32-bit integer, including RGB infomation. the highest 8 bits are not set.
	 * @exception PDFException
	 */
	public void setFillColor(long color) throws PDFException {
		if (0 == mAnnotHandle) {
			throw new PDFException(9999);
		}
		// Only negative values are rejected here. Values above 32 bits pass through to the native
		// call unchanged.
		if (0 > color) {
			throw new PDFException(-9);
		}
		int result = Na_setColor(mAnnotHandle, true, color);
		if (result != 0) {
			throw new PDFException(result);
		}
	}
	
	/**Gets vertices of the polygon 
	 * @return An array of vertices of the polygon in PDF space, which consists of a series of vertices' coordinates.
	 * @exception PDFException
	 */
	public PointF[] getVertices() throws PDFException {
		if (0 == mAnnotHandle) {
			throw new PDFException(9999);
		}
		Integer result = new Integer(0);
		float[] vertice = Na_getVertices(mAnnotHandle, result);
		// On -14 the vertex array is still used below, so a null array here would throw
		// NullPointerException at the length read.
		if (result.intValue() != 0 && result.intValue() != -14) {
			throw new PDFException(result);
		}
		// Coordinates come flattened as x0,y0,x1,y1,...; six floats give three points. An odd
		// trailing float would index past the end in the loop.
		PointF[] vertices = new PointF[vertice.length/2]; 
		for (int i = 0; i< vertice.length; i = i + 2) {
			vertices[i/2] = new PointF(vertice[i], vertice[i + 1]);
		}
				
		return vertices;
	}
	
	/** Sets vertices of the polygon 
	 * @param vertices [in] An array of vertices of the polygon in PDF space, which consists of a series of vertices' coordinates.
	 * @exception PDFException
	 */
	public void setVertices(PointF[] vertices) throws PDFException {
		if (0 == mAnnotHandle) {
			throw new PDFException(9999);
		}
		if (vertices == null || vertices.length <= 0) {
			throw new PDFException(-9);
		}
		// Flattens each point to an x,y pair, so two points become four floats {x0,y0,x1,y1}, the
		// order getVertices expects back.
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
	
	/** Resets the appearance stream of the polygon annotation. */
	public void resetAppearance() throws PDFException {
		if (0 == mAnnotHandle) {
			throw new PDFException(9999);
		}
		// Rebuilds the appearance from the current properties, so call it after changing color or
		// vertices for the change to show.
		int result = Na_resetAppearance(mAnnotHandle);
		if (result != 0) {
			throw new PDFException(result);
		}
	}
}

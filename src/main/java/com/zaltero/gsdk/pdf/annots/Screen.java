package com.zaltero.gsdk.pdf.annots;

import com.zaltero.gsdk.PDFException;

/** Class for "Screen" annotation*/
public class Screen extends Annot{
	protected Screen(long handle) {
		super(handle);
	}

	/** Gets whether the annotation has a MK dictionay entry or not
	 * @param entry [in] Identifies MK dictionay entry, in the range 0 to 10.
	 * @return True, if the annotation has the entry; otherwise returns false.
	 * @exception PDFException
	 */
	public boolean hasMKEntry(int entry) throws PDFException {
		if (0 == mAnnotHandle) {
			throw new PDFException(9999);
		}
		// Entry ids are limited to 0..10. Anything outside fails before the native call.
		if (entry < 0 || entry > 10) {
			throw new PDFException(-9);
		}
		Boolean hasEntry = new Boolean(false);
		int result = Na_hasMKEntry(mAnnotHandle, entry, hasEntry);
		if (result != 0 && result != -14) {
			throw new PDFException(result);
		}
		
		return hasEntry.booleanValue();
	}
	
	/** Removes one of the MK dictionary entries of the annotation.
	 * @param entry [in] Identifies the MK dictionay entry, in the range 0 to 10.
	 * @return True, if the entry is removed successfully; otherwise returns false.
	 * @exception PDFException
	 */
	public boolean removeMKEntry(int entry) throws PDFException {
		if (0 == mAnnotHandle) {
			throw new PDFException(9999);
		}
		if (entry < 0 || entry > 10) {
			throw new PDFException(-9);
		}
		int result = Na_removeMKEntry(mAnnotHandle, entry);
		if (result != 0 && result != -14) {
			throw new PDFException(result);
		}
		
		// -14 means the entry was absent, so nothing was removed and false is returned.
		return (result == -14) ? false : true;
	}
	
	/** Gets a color of the MK dictionary of the annotation. 
	 * @param entry [in] identify MK dictionay entry, only entries 1 and 2 are supported.
	 * @return The color of the entry.
	 * @exception PDFException
	 */
	public long getMKColor(int entry) throws PDFException {
		if (0 == mAnnotHandle) {
			throw new PDFException(9999);
		}
		// Only entries 1 and 2 carry colors. Every other id, even one inside 0..10, is rejected.
		if (entry != 1 && entry != 2) {
			throw new PDFException(-9);
		}
		Long color = new Long(0);
		// When the entry is missing (-14), 0 is returned, the initial value.
		int result = Na_getMKColor(mAnnotHandle, entry, color);
		if (result != 0 && result != -14) {
			throw new PDFException(result);
		}
		
		return color.longValue();
	}
	
	/** Sets a color of the MK dictionary of the Screen annotation. 
	 * @param entry [in] Identify MK dictionary entry, only entries 1 and 2 are supported.
	 * @param color [in] Color to be set, the value is composed of 32-bit integer, including RGB infomation, the upper 8 bits are not set
	 * @exception PDFException
	 */
	public void setMKColor(int entry, long color) throws PDFException {
		if (0 == mAnnotHandle) {
			throw new PDFException(9999);
		}
		if (entry != 1 && entry != 2) {
			throw new PDFException(-9);
		}
		// The color is not range-checked here, unlike the fill color setters.
		int result = Na_setMKColor(mAnnotHandle, entry, color);
		if (result != 0 ) {
			throw new PDFException(result);
		}
	}
	
	/** Gets rotation properties of the screen annotation.
	 * @return Rotation degree. 
	 * @exception PDFException
	 */
	public int getMKRotation() throws PDFException {
		if (mAnnotHandle == 0 ) {
			throw new PDFException(9999);
		}
		Integer degree = new Integer(0);
		int result = Na_getMKRotation(mAnnotHandle, degree);
		if (result != 0 && result != -14) {
			throw new PDFException(result);
		}
		
		return degree.intValue();
	}
	
	/** Sets rotation properties of the screen annotation.
	 * @param degree [in] specifies, the rotation degree, a multiple of 90. 
	 * @exception PDFException
	 */
	public void setMKRotation(int degree) throws PDFException {
		if (mAnnotHandle == 0 ) {
			throw new PDFException(9999);
		}
		// Any multiple of 90 passes, including negatives and values above 360 such as 450.
		if (degree % 90 != 0) {
			throw new PDFException(-9);
		}
		int result = Na_setMKRotation(mAnnotHandle, degree);
		if (result != 0) {
			throw new PDFException(result);
		}
	}
}

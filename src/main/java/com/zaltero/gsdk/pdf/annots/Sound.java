package com.zaltero.gsdk.pdf.annots;

import com.zaltero.gsdk.PDFException;

/** Class for "Sound" annotation*/
public class Sound extends Markup{
	/** Constant, "Mic" icon */
	public static final String ICONNAME_MIC 		= "Mic";   
	
	/** Constant, "Speaker" icon */
	public static final String ICONNAME_SPEAKER 	= "Speaker";     
	
	protected Sound(long handle) {
		super(handle);
	}
	
	/** Gets an icon name of the Sound annotation.
	 * @return An icon name of the Sound annotation, it can be one of the ICONNAME_* constants.
	 * @exception PDFException
	 */
	public String getIconName() throws PDFException {
		if (mAnnotHandle == 0) {
			throw new PDFException(9999);
		}
		Integer result = new Integer(0);
		// A -14 result returns whatever name the native call produced, which may be null.
		String icon = Na_GetIconName(mAnnotHandle, result);
		if (result.intValue() != 0 && result.intValue() != -14) {
			throw new PDFException(result);
		}
		
		return icon;
	}
}

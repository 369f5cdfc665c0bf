package com.zaltero.gsdk.pdf.annots;

import com.zaltero.gsdk.PDFException;

/** Class for "Popup" annotation*/
public class Popup extends Annot {
	protected Popup(long handle) {
		super(handle);
	}
	
	/** Gets the open status property of the popup annotation. 
	 * @return true means open, otherwise means not open.
	 * @exception PDFException
	 */
	public boolean getOpenStatus() throws PDFException {
		if (mAnnotHandle == 0 ) {
			throw new PDFException(9999);
		}
		Boolean status = new Boolean(false);
		// -14 is treated as "no open flag" and reports closed (false).
		int result = Na_getOpenStatus(mAnnotHandle, status);
		if (result != 0 && result != -14) {
			throw new PDFException(result);
		}
		
		return status.booleanValue();
	}
	
	/** Sets the open status property of the popup annotation. 
	 * @param open [in] true means open, otherwise means not open.
	 * @exception PDFException
	 */
	public void setOpenStatus(boolean open) throws PDFException {
		if (mAnnotHandle == 0 ) {
			throw new PDFException(9999);
		}
		int result = Na_setOpenStatus(mAnnotHandle, open);
		if (result != 0 ) {
			throw new PDFException(result);
		}
	}
}

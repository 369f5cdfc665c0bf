package com.zaltero.gsdk.pdf;

import com.zaltero.gsdk.PDFException;

/**
 * The class represents collection of hyper links information based on text page object.
 */
public class PDFTextLink {
	/**
	 * Native link collection handle. 0 means released, and every method refuses 0 with code 9999.
	 */
	private long mTextLinkHandle = 0;

	protected PDFTextLink(long handle) {
		mTextLinkHandle = handle;
	}

	/**
	 * Count the number of hyper links.
	 * 
	 * @return the number of hyper links.
	 * @throws PDFException
	 *             if the method fails, the method will throws a PDFException.
	 *             You can use PDFException's getLastError() to get the error
	 *             code.
	 * 
	 *             <BR>Error code can be:</BR> <BR>Constants.e_ErrInvalid</BR>
	 *             <BR>Constants.e_ErrUnknown</BR>
	 */
	public int countLinks() throws PDFException {
		if (mTextLinkHandle == 0) {
			throw new PDFException(9999);
		}
		// Starts at -1. It is only read after the native call reports a zero status.
		Integer count = new Integer(-1);

		int ret = Na_countLinks(mTextLinkHandle, count);
		if (ret != 0) {
			throw new PDFException(ret);
		}

		return count.intValue();
	}

	/**
	 * Get the URL string of a specific hyper link.
	 * 
	 * @param nLinkIndex
	 *            [in] Hyper link index.
	 * @return The URL string.
	 * @throws PDFException
	 *             if the method fails, the method will throws a PDFException.
	 *             You can use PDFException's getLastError() to get the error
	 *             code.
	 * 
	 *             <BR>Error code can be:</BR> <BR>Constants.e_ErrInvalid</BR>
	 *             <BR>Constants.e_ErrParam</BR>
	 *             <BR>Constants.e_ErrUnknown</BR>
	 */
	public String getLink(int nLinkIndex) throws PDFException {
		if (mTextLinkHandle == 0) {
			throw new PDFException(9999);
		}
		// A negative index returns null without reaching the native call.
		if (nLinkIndex < 0) {
			return null;
		}

		Integer ret = new Integer(0);
		String linkName = Na_getLink(mTextLinkHandle, nLinkIndex, ret);

		// -14 does not throw; linkName is returned as the native call gave it.
		if (ret != 0 && ret != -14) {
			throw new PDFException(ret);
		}

		return linkName;
	}

	/**
	 * Release the handle of this PDFTextLink object.
	 * 
	 * @throws PDFException
	 *             if the method fails, the method will throws a PDFException.
	 *             You can use PDFException's getLastError() to get the error
	 *             code.
	 * 
	 *             <BR>Error code can be:</BR> <BR>Constants.e_ErrInvalid</BR>
	 *             <BR>Constants.e_ErrUnknown</BR>
	 * 
	 */
	public void release() throws PDFException {
		if (mTextLinkHandle == 0) {
			throw new PDFException(9999);
		}

		int ret = Na_release(mTextLinkHandle);
		if (ret != 0) {
			throw new PDFException(ret);
		}
		// The handle is cleared only after a successful native release, so a second release()
		// throws 9999.
		mTextLinkHandle = 0;
	}

	/**
	 * Get text selection object that stands for URL text of a hyper link.
	 * 
	 * @param nLinkIndex
	 *            [in] Hyper link index.
	 * @return A PDFTextSelection object, or null if it is not found.
	 * @throws PDFException
	 *             if the method fails, the method will throws a PDFException.
	 *             You can use PDFException's getLastError() to get the error
	 *             code.
	 * 
	 *             <BR>Error code can be:</BR> <BR>Constants.e_ErrInvalid</BR>
	 *             <BR>Constants.e_ErrParam</BR>
	 *             <BR>Constants.e_ErrUnknown</BR>
	 * 
	 */
	public PDFTextSelection getSelection(int nLinkIndex) throws PDFException {
		if (mTextLinkHandle == 0) {
			throw new PDFException(9999);
		}
		if (nLinkIndex < 0) {
			return null;
		}

		Long textSelectionHandle = new Long(0);

		int ret = Na_getSelection(mTextLinkHandle, nLinkIndex, textSelectionHandle);
		if (ret != 0 && ret != -14) {
			throw new PDFException(ret);
		}

		// -14 gives null instead of a selection object. Any other nonzero status has already
		// thrown.
		if (ret == -14) {
			return null;
		}

		PDFTextSelection textSel = new PDFTextSelection(textSelectionHandle.longValue());
		return textSel;
	}

	// ---------JNI native functions----------
	protected native int Na_countLinks(long handle, Integer count);

	protected native String Na_getLink(long handle, int linkIndex, Integer ret);

	protected native int Na_release(long handle);

	protected native int Na_getSelection(long handle, int linkIndex, Long textSelectionHandle);

}

package com.zaltero.gsdk.pdf;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.utils.DateTime;

/**
 * The class represents document metadata.
 */
public class PDFMetadata {
	/**
	 * Owning document. Its handle is read on every call rather than kept here, so each method
	 * works with whatever handle the document holds at that moment.
	 */
	private PDFDocument mdoc = null;

	/**
	 * Only package code or subclasses create metadata. The document passed in may be null, and
	 * each method then refuses to run with code 9999.
	 */
	protected PDFMetadata(PDFDocument doc) {
		mdoc = doc;
	}

	/**
	 * Get string tag value.
	 * 
	 * @param tag
	 *            [in] The tag name.
	 * @return A @c string used to receive tag value. If it can not find the
	 *         corresponding string, then the returned value is <b>null</b>.
	 * @throws PDFException
	 *             if the method fails, the method will throws a PDFException.
	 *             You can use PDFException's getLastError() to get the error
	 *             code. 
	 * 			   <BR>Error code can be:</BR> 
	 *             <BR>Constants.e_ErrInvalid</BR> 
	 *             <BR>Constants.e_ErrParam</BR>
	 *             <BR>Constants.e_ErrNotParsed</BR>
	 *             <BR>Constants.e_ErrOutOfMemory</BR>
	 */
	public String getString(String tag) throws PDFException {
		// Both a missing document and a zero handle are refused before any native call is made.
		if (mdoc == null || mdoc.getHandle() == 0) {
			throw new PDFException(9999);
		}
		// Blank tags such as "   " are refused with -9, just like null tags.
		if (tag == null || tag.trim().length() == 0) {
			throw new PDFException(-9);
		}

		Integer ret = new Integer(0);
		// The native status comes back through ret, not as the return value, and is checked before
		// data is used.
		String data = Na_getString(mdoc.getHandle(), tag, ret);
		// -14 is not treated as an error here. It turns into a null result, which is the javadoc's
		// "can not find" case.
		if (ret != 0 && ret != -14) {
			throw new PDFException(ret);
		}
		if (ret == -14) {
			data = null;
		}
		return data;
	}

	/**
	 * Get date and time tag value.
	 * 
	 * @param tag
	 *            [in] The tag name.
	 * @return A DateTime object used to receive tag value. If it can not find the
	 *         corresponding value, then the returned value is <b>null</b>.
	 * @throws PDFException
	 *             if the method fails, the method will throws a PDFException.
	 *             You can use PDFException's getLastError() to get the error
	 *             code.
	 *             <BR>Error code can be:</BR>
	 *             <BR>Constants.e_ErrInvalid</BR>
	 *             <BR>Constants.e_ErrParam</BR>
	 *             <BR>Constants.e_ErrNotParsed</BR>
	 *             <BR>Constants.e_ErrOutOfMemory</BR>
	 */
	public DateTime getDateTime(String tag) throws PDFException {
		if (mdoc == null) {
			throw new PDFException(9999);
		}
		if (tag == null || tag.trim().length() == 0) {
			throw new PDFException(-9);
		}

		DateTime date = new DateTime();
		// The native call fills date in place. On -14 that object is dropped and null is returned.
		int ret = Na_getDateTime(mdoc.getHandle(), tag, date);
		if (ret != 0 && ret != -14) {
			throw new PDFException(ret);
		}
		if (ret == -14) {
			date = null;
		}
		return date;
	}

	/**
	 * Set string type tag value.
	 * 
	 * @param tag
	 *            [in] The tag name.
	 * @param value
	 *            [in] The tag value.
	 * @throws PDFException
	 *             if the method fails, the method will throws a PDFException.
	 *             You can use PDFException's getLastError() to get the error
	 *             code.
	 *             <BR>Error code can be:</BR>
	 *             <BR>Constants.e_ErrInvalid</BR>
	 *             <BR>Constants.e_ErrParam</BR>
	 *             <BR>Constants.e_ErrNotParsed</BR>
	 *             <BR>Constants.e_ErrOutOfMemory</BR>
	 */
	public void setString(String tag, String value) throws PDFException {
		if (mdoc == null) {
			throw new PDFException(9999);
		}
		// A null value is refused, but an empty string value is passed on to the native call.
		if (tag == null || tag.trim().length() == 0  ||  value == null) {
			throw new PDFException(-9);
		}

		// Any nonzero status is thrown. Unlike the getters, -14 is not tolerated here.
		int ret = Na_setString(mdoc.getHandle(), tag, value);
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}

	/**
	 * Set date and time type tag value.
	 * 
	 * @param tag
	 *            [in] The tag name.
	 * @param value
	 *            [in] The tag value.
	 * @throws PDFException
	 *             if the method fails, the method will throws a PDFException.
	 *             You can use PDFException's getLastError() to get the error
	 *             code.
	 *             <BR>Error code can be:</BR>
	 *             <BR>Constants.e_ErrInvalid</BR>
	 *             <BR>Constants.e_ErrParam</BR>
	 *             <BR>Constants.e_ErrNotParsed</BR>
	 *             <BR>Constants.e_ErrOutOfMemory</BR>
	 */
	public void setDateTime(String tag, DateTime value) throws PDFException {
		if (mdoc == null) {
			throw new PDFException(9999);
		}
		if (tag == null || tag.trim().length() == 0 || value == null) {
			throw new PDFException(-9);
		}

		int ret = Na_setDateTime(mdoc.getHandle(), tag, value);
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}

	// --------------JNI native functions-----------------

	protected native String Na_getString(long handle, String tag, Integer ret);

	protected native int Na_getDateTime(long handle, String tag, DateTime date);

	protected native int Na_setString(long handle, String tag, String value);

	protected native int Na_setDateTime(long handle, String tag, DateTime value);
}

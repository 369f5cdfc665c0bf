package com.zaltero.gsdk.utils.codec;

import com.zaltero.gsdk.PDFException;

/**
 * This class is Base64 algorithm. which provides the way to encode and decode data with Base64.
 */

public class Base64 {

	/**
	 * Encode data with Base64.
	 * 
	 * @param data
	 *            [in] The data which need to encode
	 * @return Return the encode data encoded.
	 * @throws PDFException
	 */

	static public byte[] encode(byte[] data) throws PDFException {
		// Null and empty input are rejected before the native call and raise PDFException with
		// code -9.
		if (data == null || data.length == 0)
			throw new PDFException(-9);

		// Starts at -1 so a native call that never writes a result still counts as a failure; any
		// value other than 0 is thrown as the error code.
		Integer errcode = new Integer(-1);
		byte[] base64Data = Na_encodeFromBuffer(data, errcode);
		if (errcode.intValue() != 0)
			throw new PDFException(errcode);
		return base64Data;
	}

	/**
	 * Decode data with Base64.
	 * 
	 * @param base64Data
	 *            [in] The Base64's data which need to decode.
	 * @return Return the data decoded.
	 * @throws PDFException
	 */

	static public byte[] decode(byte[] base64Data) throws PDFException {
		// Null and empty input are rejected before the native call and raise PDFException with
		// code -9.
		if (base64Data == null || base64Data.length == 0)
			throw new PDFException(-9);

		// Starts at -1 so a native call that never writes a result still counts as a failure; any
		// value other than 0 is thrown as the error code.
		Integer errcode = new Integer(-1);
		byte[] buffer = Na_decodeToBuffer(base64Data, errcode);
		if (errcode.intValue() != 0)
			throw new PDFException(errcode);
		return buffer;
	}

	static protected native byte[] Na_encodeFromBuffer(byte[] data, Integer errCode);

	static protected native byte[] Na_decodeToBuffer(byte[] data, Integer errCode);
}

package com.zaltero.gsdk;

/**
 * Thrown by every SDK call that fails, with the error code behind it: 9999 for an object whose
 * native handle is unset or released, -9 for a rejected parameter, otherwise the status the native
 * library returned (-14, "not found", is mostly turned into a null or false result instead).
 */
public class PDFException extends Exception {

	public PDFException(int errorCode) {
		// The code is kept only in the message text, for example "PDF error -9".
		super("PDF error " + errorCode);
	}
}

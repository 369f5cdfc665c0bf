package com.zaltero.gsdk.pdf.annots;

/** Class for "StrikeOut" annotation*/
public class StrikeOut extends TextMarkup {
	/**
	 * StrikeOut inherits quad point handling from TextMarkup.
	 */
	protected StrikeOut(long handle) {
		super(handle);
	}
}

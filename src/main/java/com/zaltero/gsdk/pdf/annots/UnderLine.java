package com.zaltero.gsdk.pdf.annots;

/** Class for "UnderLine" annotation*/
public class UnderLine extends TextMarkup {
	/**
	 * UnderLine inherits quad point handling from TextMarkup.
	 */
	protected UnderLine(long handle) {
		super(handle);
	}
}

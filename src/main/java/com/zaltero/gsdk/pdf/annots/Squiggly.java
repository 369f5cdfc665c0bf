package com.zaltero.gsdk.pdf.annots;

/** Class for "Squiggly" annotation*/
public class Squiggly extends TextMarkup{
	/**
	 * Squiggly inherits quad point handling from TextMarkup.
	 */
	protected Squiggly(long handle) {
		super(handle);
	}
}

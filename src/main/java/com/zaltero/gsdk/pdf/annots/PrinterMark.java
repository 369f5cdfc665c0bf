package com.zaltero.gsdk.pdf.annots;

/** Class for "PrinterMark" annotation*/
public class PrinterMark extends Annot{
	/**
	 * Wraps a native annotation handle. No extra properties are exposed beyond Annot.
	 */
	protected PrinterMark(long handle) {
		super(handle);
	}
}

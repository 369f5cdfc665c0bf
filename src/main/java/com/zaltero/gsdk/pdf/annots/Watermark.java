package com.zaltero.gsdk.pdf.annots;

/** Class for "Watermark" annotation*/
public class Watermark extends Annot {
	/**
	 * Watermark adds nothing beyond the handle wrapper in Annot.
	 */
	protected Watermark(long handle) {
		super(handle);
	}
}

package com.zaltero.gsdk.pdf.annots;

/** Class for "TrapNet" annotation*/
public class TrapNet extends Annot{
	/**
	 * TrapNet adds nothing beyond the handle wrapper in Annot.
	 */
	protected TrapNet(long handle) {
		super(handle);
	}
}

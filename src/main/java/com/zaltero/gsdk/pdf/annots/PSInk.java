package com.zaltero.gsdk.pdf.annots;

/**
 * PSInk annotation; adds no members beyond those inherited from Annot.
 */
public class PSInk extends Annot {

	/**
	 * Constructs a PSInk instance with a specified PSInk handle.
	 * 
	 * @param handle The PSInk handle.
	 */
	protected PSInk(long handle) {
		super(handle);
	}
}

package com.zaltero.gsdk.pdf.annots;

/**
 * Movie annotation; adds no members beyond those inherited from Annot.
 */
public class Movie extends Annot {

	/**
	 * Constructs a movie instance with a specified movie handle.
	 * 
	 * @param handle The movie handle.
	 */
	protected Movie(long handle) {
		super(handle);
	}
}

package com.zaltero.gsdk.pdf.annots;

/**
*<p><strong>Description:</strong></p>
*<blockquote>&nbsp;Interface for the 3D annotation.</blockquote>  
*/
public class Annot3D extends Annot {
	
	/**
	 * Adds no methods of its own; create builds this class for the "3D" type.
	 */
	protected Annot3D(long annotHandle){		
		super(annotHandle);
	}
}

package com.zaltero.gsdk.pdf;

/** 
 * This class should be used for setting render options.
 * For now, we just have the <CODE>colorMode</CODE> option,
 * this class represents that option.
 *  
 */

public abstract class RenderOption {
	
	/** 
	 * option for the color mode 
	 */
	public static final int COLORMODE = 0;
	
	/** 
     * Returns the object type of these render options
     * 
     * @return the object type of these render options
     */
	public abstract int getType();
}

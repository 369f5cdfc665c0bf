package com.zaltero.gsdk.pdf;

/** 
 * <CODE>RenderColorOption</CODE> should be used for setting color mode for rendering.
 *  
 */
public class RenderColorOption extends RenderOption{
	/** 
	 * color mode: normal 
	 */		     
	public static final int COLORMODE_NORMAL = 0;
	                 							 
	/** 
	 * color mode: gray 
	 */		     
	public static final int COLORMODE_GRAY	 = 1;
	                  					   
	/** 
	 * color mode: two color 
	 */		     
	public static final int COLORMODE_TWOCOLOR = 2;
	
	/** 
	 * <CODE>colorMode</CODE> is one of the color modes,such as, 
	 * {@link #COLORMODE_NORMAL}, {@link #COLORMODE_GRAY}, 
	 * or {@link #COLORMODE_TWOCOLOR}.  
	 */	
	public int colorMode = COLORMODE_NORMAL;
	
	/** 
	 * <CODE>foreColor</CODE> specify the color for non-white portion of the document 
	 * when using {@link #COLORMODE_TWOCOLOR} mode for rendering. 
	 */
	public long foreColor = 0L;
	
	/** 
	 * <CODE>backColor</CODE> specify the color for white portion of the document 
	 * when using {@link #COLORMODE_TWOCOLOR} mode for rendering. 
	 */
	public long backColor = 0L;

	/**
	 * Lets native code tell which option subclass was passed to RenderContext.setOption.
	 */
	@Override
	public int getType() {
		
		// Pairs this class with RenderOption.COLORMODE; callers pass the same value as param_type.
		return RenderOption.COLORMODE;
	}
}

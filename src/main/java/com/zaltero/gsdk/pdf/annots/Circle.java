package com.zaltero.gsdk.pdf.annots;

import com.zaltero.gsdk.PDFException;

/**
*<p><strong>Description:</strong></p>
*<blockquote>&nbsp;Interface for the Circle annotation.</blockquote>  
*/
public class Circle extends Markup{
	protected Circle(long annotHandle){
		super(annotHandle);
	}
	
	/**
	*<p>Description:Get fill color of annotation.
	* @throws PDFException
	* @return color Fill color of annotation.
	*/	
	public long getFillColor() throws PDFException{
		if( mAnnotHandle == 0 ){
			throw new PDFException(9999);
		}
		
		Long color = new Long(0);
		
		// true selects the fill color rather than the border color read by Annot.getBorderColor.
		int ret = Na_getColor( mAnnotHandle , true , color );
		
		// On -14 (no fill) the result stays 0, the same value as a black or transparent color with
		// all bits clear.
		if( ret != 0 && ret != -14 ){
			throw new PDFException(ret);
		}	
		
		return color;
	}
	
	/**
	*<p>Description:Get inner rect margin of annotation.
	* @throws PDFException
	* @return rect Annotation's inner rectangle margin array, the size of the array is 4, or null if it has none.
	*/
	public float[] getInnerRectMargin() throws PDFException
	{
		if( mAnnotHandle == 0 ){
			throw new PDFException(9999);
		}
		
		float rect[] = new float[4];
		int ret = Na_getInnerRectMargin( mAnnotHandle , rect );
		if( ret != 0 && ret != -14 ){
			throw new PDFException(ret);
		}
		
		// -14 means no inner margin, so null is returned.
		return (ret == -14) ? null : rect;
	}
	
	/**
	*<p>Description:Set fill color of annotation.
	* @param color 32 bit integer color value in format RGB(0xFFRRGGBB). 
	* @throws PDFException
	*/
	public void setFillColor(long color) throws PDFException{
		if( mAnnotHandle == 0 ){
			throw new PDFException(9999);
		}
		
		// Negative values are rejected; since the type is long, a 0xFFRRGGBB value written as a
		// long literal is positive and passes.
		if( color < 0 ){
			throw new PDFException(-9);
		}
		
		int ret = Na_setColor( mAnnotHandle , true , color );
		if( ret != 0 ){
			throw new PDFException(ret);
		}
	}
	
	/**
	*<p>Description:Set inner rect margin of annotation.
	* @param margins  Annotation's inner rectangle margin array, the size of the array should
	* 		 be 4 , and each element should not be a negative number
	* @throws PDFException
	*/
	public void setInnerRectMargin(float[] margins) throws PDFException{
		if( mAnnotHandle == 0 ){
			throw new PDFException(9999);
		}
		
		if( margins == null || margins.length != 4 ){
			throw new PDFException(-9);
		}
		
		// A negative element throws before anything reaches the native call, so the margins are
		// never partly applied.
		for( int i = 0 ; i < margins.length ; i++ ){
			if( margins[i] < 0 ){
				throw new PDFException(-9);
			}
		}	
		
		int ret = Na_setInnerRectMargin( mAnnotHandle , margins );
		if( ret != 0 ){
			throw new PDFException(ret);
		}
	}
	
	/**
	*<p>Description:Reset the appearance for the annotation.	   
	* @throws PDFException
	*/
	public void resetAppearance() throws PDFException{
		if( mAnnotHandle == 0 ){
			throw new PDFException(9999);
		}
		
		int ret = Na_resetAppearance( mAnnotHandle );
		
		if( ret != 0 ){
			throw new PDFException(ret);
		}
	}
}

package com.zaltero.gsdk.pdf.annots;

import com.zaltero.gsdk.PDFException;

/**
*<p><strong>Description:</strong></p>
*<blockquote>&nbsp;Interface for the caret annotation.</blockquote>  
*/
public class Caret extends Markup {
	
	protected Caret(long annotHandle){		
		super(annotHandle);
	}
	
	/**
	*<p>Description:Get symbol for the annotation.
	* @throws PDFException
	* @return String  symbol.
	*/	
	public String getSymbol() throws PDFException{
		if( mAnnotHandle == 0 ){
			throw new PDFException(9999);
		}
		
		// The status starts at 0, so a native call that never writes it is read as success.
		Integer ret = new Integer(0);
		String symbol = Na_getSymbol( mAnnotHandle , ret );
		
		// On -14 (absent) the symbol from the native call is returned, which may be null.
		if( ret != 0 && ret != -14 ){
			throw new PDFException(ret);
		}
		
		return symbol;
	}
	
	/**
	*<p>Description:Get inner rect margin for the annotation.
	* @throws PDFException
	* @return   Annotation's inner rectangle margin, or null if it has none.
	*/	
	public float[] getInnerRectMargin() throws PDFException{
		if( mAnnotHandle == 0 ){
			throw new PDFException(9999);
		}
		
		// Filled by the native call with four margins; the array is discarded when the status is
		// -14.
		float rect[] = new float[4];
		
		int ret = Na_getInnerRectMargin( mAnnotHandle , rect );
		if( ret != 0 && ret != -14 ){
			throw new PDFException(ret);
		}
		
		// -14 means no inner margin, so null is returned instead of four zeros.
		return ret == -14 ? null : rect;
	}
	
	/**
	*<p>Description:Set symbol for annotation.
	* @param symbol The symbol need to be set.
	* @throws PDFException
	*/	
	public void setSymbol(String symbol) throws PDFException{
		if( mAnnotHandle == 0 ){
			throw new PDFException(9999);
		}
		
		// Null is rejected with code -9; an empty string is passed on.
		if( symbol == null ){
			throw new PDFException(-9);
		}
		
		int ret = Na_setSymbol( mAnnotHandle , symbol);
		if( ret != 0 ){
			throw new PDFException(ret);
		}
	}
	
	/**
	*<p>Description:Set inner rect margin for annotation.
	* @param margins  Points to a array of annotation's inner rectangle margin array, the size
	* 		  of the array should be 4, and each element should not be a negative number. 
	* @throws PDFException
	*/	
	public void setInnerRectMargin(float[] margins) throws PDFException{
		if( mAnnotHandle == 0 ){
			throw new PDFException(9999);
		}
		
		// Exactly four values are required; each is checked below to be non-negative.
		if( margins == null || margins.length != 4 ){
			throw new PDFException(-9);
		}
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
	
	/** Get symbol for the annotation.
     * @param annotHandle
	 * @param ret Error code
	 * @return Symbol
	 */
	protected native String Na_getSymbol(long annotHandle, Integer ret);

	/** Set symbol for the annotation.
	 * @param annotHandle Annotation's native handle
	 * @param symbol Symbol
	 * @return Error code
	 */
	protected native int Na_setSymbol(long annotHandle, String symbol);
	

}

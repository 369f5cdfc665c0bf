package com.zaltero.gsdk.pdf;

import android.graphics.Rect;

import com.zaltero.gsdk.PDFException;

/**
 * The <code>Font</code> represents a font used to draw text in annotation appearance streams.
 */
public class Font {
	/**
	 * Zero means no native font, and every getter then throws 9999. FontManager.release sets this
	 * field to 0 directly.
	 */
	protected long fontHandle = 0;
	
	protected native int Na_getAscent(long font, Integer ascent);
	protected native int Na_getDescent(long font, Integer descent);
	protected native int Na_getCharBBox(long font, char unicode, Rect bBox);
	protected native int Na_getCharWidth(long font, char unicode, Float width);
	protected native int Na_isItalic(long font, Boolean isItalic);
	protected native int Na_isBold(long font, Boolean isBold);
	protected native String Na_getFaceName(long font, Integer ret);

	protected Font(long handle){
		this.fontHandle = handle;
	}
	
	/**
	 * To get the handle of the font, reserved, developer no need to care about it. 
	 */
	public long getHandle(){
		return this.fontHandle;
	}
	
	/**
	 * To get ascent of the opened font.
	 * @return Return the value of ascent.
	 */
	public int getAscent() throws PDFException {
		if(0==this.fontHandle)
			throw new PDFException(9999);
		
		// Out-parameter box: Na_getAscent writes the result into this object, which is read only
		// after a zero return. The other getters follow the same pattern.
		Integer ascent = new Integer(0);
		int ret = Na_getAscent(this.fontHandle, ascent);
		if(ret != 0){
			throw new PDFException(ret);
		}

		return ascent.intValue();
	}
	
	/**
	 * To get descent of the opened font.
	 * @return Return the descent value.
	 */
	public int getDescent() throws PDFException {
		if(0==this.fontHandle)
			throw new PDFException(9999);
		
		Integer descent = new Integer(0);
		int ret = Na_getDescent(this.fontHandle, descent);
		if(ret != 0){
			throw new PDFException(ret);
		}
		
		return descent.intValue();
	}
	
	/**
	 * To get the bounding box of a character in a opened font.
	 * @param unicode Represents which character you want.
	 * @return The bounding box object.
	 * @see Rect
	 */
	public Rect getCharBBox(char unicode) throws PDFException {
		if(0==this.fontHandle)
			throw new PDFException(9999);
		
		// Filled in place by native code. Its contents are meaningful only when ret is 0.
		Rect bBox = new Rect();
		int ret = Na_getCharBBox(this.fontHandle, unicode, bBox);
		if(ret != 0){
			throw new PDFException(ret);
		}
		
		return bBox;
	}
	
	/**
	 * To get the width value of a character in a opened font. 
	 * @param unicode Represents which character you want.
	 * @return The width of the character. 
	 */
	public float getCharWidth(char unicode) throws PDFException {
		if(0==this.fontHandle)
			throw new PDFException(9999);
		
		Float width = new Float(0);
		int ret = Na_getCharWidth(this.fontHandle, unicode, width);
		if(ret != 0){
			throw new PDFException(ret);
		}
		
		return width.floatValue();
	}
	
	/**
	 * To judge if the font is italic type or not.
	 * @return Returns true or false.
	 */
	public boolean isItalic() throws PDFException {
		if(0==this.fontHandle)
			throw new PDFException(9999);
		
		Boolean isItalic = new Boolean(false);
		
		int ret = Na_isItalic(this.fontHandle, isItalic);
		if(ret != 0){
			throw new PDFException(ret);
		}
		
		return isItalic.booleanValue();
	}
	
	/**
	 * To judge if the font is bold type or not.
	 * @return Returns true or false.
	 */
	public boolean isBold() throws PDFException {
		if(0==this.fontHandle)
			throw new PDFException(9999);
		
		Boolean isBold = new Boolean(false);
		
		int ret = Na_isBold(this.fontHandle, isBold);
		if(ret != 0){
			throw new PDFException(ret);
		}
		
		return isBold.booleanValue();
	}
	
	/**
	 * To get the face name of the font.
	 * @return Represents the face name of the font.
	 */
	public String getFaceName() throws PDFException {
		if(0==this.fontHandle)
			throw new PDFException(9999);
		
		// Here the error code comes back through this box and the string is the return value, so
		// ret is checked before faceName is used.
		Integer ret = new Integer(0);
		String faceName = Na_getFaceName(this.fontHandle, ret);
		if(ret != 0){
			throw new PDFException(ret);
		}
		
		return faceName;
	}
	
}

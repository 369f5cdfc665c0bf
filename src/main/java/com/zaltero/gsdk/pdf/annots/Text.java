package com.zaltero.gsdk.pdf.annots;

import com.zaltero.gsdk.PDFException;

/** Class for "Text" annotation*/
public class Text extends Markup {
	/** Constant, "Comment" icon */
	public static final String ICONNAME_COMMENT 		= "Comment";       
	
	/** Constant, "Help" icon */
	public static final String ICONNAME_HELP 			= "Help"; 
	
	/** Constant, "Insert" icon */
	public static final String ICONNAME_INSERT 			= "Insert";  	
	
	/** Constant, "Key" icon */
	public static final String ICONNAME_KEY 			= "Key";   
	
	/** Constant, "NewParagraph" icon */
	public static final String ICONNAME_NEWPARAGRAPH 	= "NewParagraph";   
	
	/** Constant, "Note" icon */
	public static final String ICONNAME_NOTE 			= "Note";   
	
	/** Constant, "Paragraph" icon */
	public static final String ICONNAME_PARAGRAPH 		= "Paragraph";    
	
	/** Constant, "Checkmark" icon */
	public static final String ICONNAME_CHECKMARK 		= "Checkmark";    
	
	/** Constant, "Cross" icon */
	public static final String ICONNAME_CROSS 			= "Cross";   
	
	/** Constant, "Circle" icon */
	public static final String ICONNAME_CIRCLE 			= "Circle";   
	
	/** Constant, "Star" icon */
	public static final String ICONNAME_STAR 			= "Star";    
	
	/** Constant, "RightArrow" icon */
	public static final String ICONNAME_RIGHARROW 		= "RightArrow";   
	
	/** Constant, "RightPointer" icon */
	public static final String ICONNAME_RIGHPOINTER 	= "RightPointer";   
	
	/** Constant, "UpArrow" icon */
	public static final String ICONNAME_UPARROW 		= "UpArrow";   
	
	/** Constant, "UpleftArrow" icon */
	public static final String ICONNAME_UPLEFTARROW 	= "UpleftArrow";   

	protected Text(long handle) {
		super(handle);
	}
	
	/** Gets an icon name of the text annotation.
	 * @return An icon name of the text annotation, it can be one of the ICONNAME_* constants.
	 * @exception PDFException
	 */
	public String getIconName() throws PDFException {
		if (mAnnotHandle == 0) {
			throw new PDFException(9999);
		}
		Integer result = new Integer(0);
		// -14 means no icon is set, and the native result is returned as is.
		String iconName = Na_GetIconName(mAnnotHandle, result);
		if (result.intValue() != 0 && result.intValue() != -14) {
			throw new PDFException(result);
		}
		
		return iconName;
	}
	
	/** Gets the open status property of the text annotation. 
	 * @return true means open, otherwise means not open.
	 * @exception PDFException
	 */
	public boolean getOpenStatus() throws PDFException {
		if (mAnnotHandle == 0 ) {
			throw new PDFException(9999);
		}
		Boolean open = new Boolean(false);
		// Missing open state (-14) is reported as closed.
		int result = Na_getOpenStatus(mAnnotHandle, open);
		if (result != 0 && result != -14) {
			throw new PDFException(result);
		}
		
		return open.booleanValue();
	}
	
	/** Sets the name of the icon to be used in displaying text annotation..
	 * @param iconName [in] A string that specifies the name of the icon to be used in displaying text annotation.
	 * @exception PDFException
	 */
	public void setIconName(String iconName) throws PDFException {
		if (mAnnotHandle == 0) {
			throw new PDFException(9999);
		}
		// Blank names are rejected. The name is not checked against the ICONNAME_* list.
		if (iconName == null || iconName.trim().length() < 1) {
			throw new PDFException(-9);
		}
		int result = Na_setIconName(mAnnotHandle, iconName);
		if (result != 0) {
			throw new PDFException(result);
		}
	}

	/** Sets the open status property of the text annotation. 
	 * @param open [in] true means open, otherwise means not open.
	 * @exception PDFException
	 */
	public void setOpenStatus(boolean open) throws PDFException {
		if (mAnnotHandle == 0 ) {
			throw new PDFException(9999);
		}
		int result = Na_setOpenStatus(mAnnotHandle, open);
		if (result != 0 ) {
			throw new PDFException(result);
		}
	}
	
	/** Resets the appearance stream of the text annotation. */
	public void resetAppearance() throws PDFException {
		if (mAnnotHandle == 0) {
			throw new PDFException(9999);
		}
		int result = Na_resetAppearance(mAnnotHandle);
		if (result != 0) {
			throw new PDFException(result);
		}
	}
}

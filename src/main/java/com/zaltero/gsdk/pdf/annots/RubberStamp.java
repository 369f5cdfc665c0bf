package com.zaltero.gsdk.pdf.annots;

import android.graphics.Bitmap;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.image.Image;

/** Class for "RubberStamp" annotation*/
public class RubberStamp extends Markup{
	
	/** Constant, the icon---"Approved" */
	public static final String ICONNAME_APPROVED 					= "Approved";     
	
	/** Constant, the icon---"AsIs" */
	public static final String ICONNAME_ASIS 						= "AsIs";  
	
	/** Constant, the icon---"Confidential" */
	public static final String ICONNAME_CONFIDENTIAL 				= "Confidential"; 
	
	/** Constant, the icon---"Departmental" */
    public static final String ICONNAME_DEPARTMENTAL				= "Departmental";       
    
    /** Constant, the icon---"Draft" */
    public static final String ICONNAME_DRAFT 						= "Draft";    
    
    /** Constant, the icon---"Experimental" */
    public static final String ICONNAME_EXPERIMENTAL 				= "Experimental"; 
    
    /** Constant, the icon---"Expired" */       
    public static final String ICONNAME_EXPIRED 					= "Expired";  
    
    /** Constant, the icon---"Final" */
    public static final String ICONNAME_FINAL 						= "Final";     
    
    /** Constant, the icon---"ForComment" */
    public static final String ICONNAME_FORCOMMENT 					= "ForComment";     
    
    /** Constant, the icon---"ForPublicRelease" */
    public static final String ICONNAME_FORPUBLICRELEASE 			= "ForPublicRelease";    
    
    /** Constant, the icon---"NotApproved" */
    public static final String ICONNAME_NOTAPPROVED 				= "NotApproved";  
    
    /** Constant, the icon---"NotForPublicRelease" */
    public static final String ICONNAME_NOTFORPUBLICRELEASE 		= "NotForPublicRelease";    
    
    /** Constant, the icon---"Sold" */
    public static final String ICONNAME_SOLD 						= "Sold";     
    
    /** Constant, the icon---"TopSecret" */
    public static final String ICONNAME_TOPSECRET 					= "TopSecret";         
	
	protected RubberStamp(long handle) {
		super(handle);
	}
	
	/** Gets an icon name of the Rubber Stamp annotation.
	 * @return An icon name of the Rubber Stamp annotation, it can be one of the ICONNAME_* constants.
	 * @exception PDFException
	 */
	public String getIconName() throws PDFException {
		if (mAnnotHandle == 0) {
			throw new PDFException(9999);
		}
		Integer result = new Integer(0);
		// On -14 the name may be absent, and whatever the native call returned, possibly null, is
		// passed back.
		String iconName = Na_GetIconName(mAnnotHandle, result);
		if (result.intValue() != 0 && result.intValue() != -14) {
			throw new PDFException(result);
		}
		
		return iconName;
	}
	
	/** Sets a name of icon to the stamp annotation.
	 * @param iconName [in]  an icon name of the stamp annotation, it can be one of the ICONNAME_* constants.
	 * @exception PDFException
	 */
	public void setIconName(String iconName) throws PDFException {
		if (mAnnotHandle == 0) {
			throw new PDFException(9999);
		}
		// Whitespace-only names are rejected. Any other non-blank name is accepted, not just the
		// ICONNAME_* constants.
		if (iconName == null || iconName.trim().length() == 0) {
			throw new PDFException(-9);
		}
		int result = Na_setIconName(mAnnotHandle, iconName);
		if (result != 0) {
			throw new PDFException(result);
		}
	}
	
	/** Set a image as the appearance of the rubber stamp
	 * @param image [in] An image which is added to the annotation.
	 * @param compress [in] Whether the image is compressed to pdf, 0 or 1.
	 * @exception PDFException
	 */
	public void setImage(Image image, int compress) throws PDFException {
		if (mAnnotHandle == 0) {
			throw new PDFException(9999);
		}
		// compress is a 0/1 flag. Any other value is rejected even though it is an int.
		if (image == null || (compress != 0 && compress != 1)) {
			throw new PDFException(-9);
		}
		
		int result;
		// Android bitmaps are sent as the current frame's pixels. Other images go by native
		// handle, and only that path uses compress.
		if (image.isAndroidBitmap()) {
			Bitmap bitmap = image.getCurrentFrameBitmap();
			// A bitmap-backed image with no current frame is invalid input, not a native error.
			if (bitmap == null) 
				throw new PDFException(-9);

			result = Na_setBitmap(mAnnotHandle, bitmap);
		}
		else {
			// A zero handle means the image has no native object to attach.
			if (image.getHandle() == 0)
				throw new PDFException(-9);
			
			result = Na_setImage(mAnnotHandle, image.getHandle(), compress);
		}
		
		if (result != 0)
			throw new PDFException(result);
	}
	
	/** Resets the appearance stream of the rubber stamp annotation. */
	public void resetAppearance() throws PDFException {
		if (mAnnotHandle == 0) {
			throw new PDFException(9999);
		}
		int result = Na_resetAppearance(mAnnotHandle);
		if (result != 0) {
			throw new PDFException(result);
		}
	}
	
	protected native int Na_setBitmap(long handle, Bitmap bitmap);
	protected native int Na_setImage(long handle, long image, int compress);
}

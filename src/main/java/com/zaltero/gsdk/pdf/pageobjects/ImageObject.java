package com.zaltero.gsdk.pdf.pageobjects;

import android.graphics.Bitmap;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.image.Image;
import com.zaltero.gsdk.pdf.PDFPage;

/**
 * The class <code>ImageObject</code> represents the ImageObject in PDF document.
 */
public class ImageObject extends PageObject {

	protected ImageObject(PDFPage page, long objHandle) {
		super(page, objHandle);
	}
	
	/**
	 * Get the type of the image object.
	 * @return Return the type of the Image.
	 */
	public int getType() {
		// Always TYPE_IMAGE, with no native call and no handle check, so this still answers after
		// release.
		return PageObject.TYPE_IMAGE;
	}

	/**
	 * Create an Image object.
	 * @param page [in] A pointer to a page which will have this image object.
	 * @return An added image object instance.
	 * @throws PDFException if the page is invalid or the native call fails.
	 */
	public static ImageObject create(PDFPage page) throws PDFException {
		// The new object is tied to this page, and its handle is read back from the native call.
		// The page must have a live handle, or -9 is thrown.
		if (page == null || page.getHandle() == 0) {
			throw new PDFException(-9);
		}
		
		Long objHandle = new Long(0);
		int error = Na_create(page.getHandle(), objHandle);
		if (error != 0) {
			throw new PDFException(error);
		}
		
		ImageObject imageObject = new ImageObject(page, objHandle);
		
		return imageObject;
	}

	/**
	 * Set a bitmap to be used as image object of the current page.
	 * 
	 * @param bitmap 				[in] The bitmap displayed as image object.
	 * @param mask 					[in] The alpha mask bitmap of the image object.
	 * @throws PDFException if the object or a parameter is invalid, or the native call fails.
	 */
	public void setBitmap(Bitmap bitmap, Bitmap mask) throws PDFException {
		if (handle == 0 || page == null || page.getHandle() == 0) {
			throw new PDFException(9999);
		}
		
		// Only the bitmap is required. mask is not checked and may be passed on as null.
		if (bitmap == null) {
			throw new PDFException(-9);
		}
		
		int error = Na_setBitmap(page.getHandle(), handle, bitmap, mask);
		if (error != 0) {
			throw new PDFException(error);
		}
	}

	/**
	 * Set an image as the PageObject.
	 * 
	 * @param image 				[in] The Zaltero image object.
	 * @throws PDFException if the object or a parameter is invalid, or the native call fails.
	 */
	public void setImage(Image image) throws PDFException {
		if (handle == 0 || page == null || page.getHandle() == 0) {
			throw new PDFException(9999);
		}
		
		if (image == null) {
			throw new PDFException(-9);
		}
		
		int error;
		// There are two sources. An image backed by an Android bitmap sends the bitmap from
		// getCurrentFrameBitmap, and any other image sends its native handle. A null bitmap or a
		// zero handle gives -9.
		if (image.isAndroidBitmap()) {
			Bitmap bitmap = image.getCurrentFrameBitmap();
			if (bitmap == null) {
				throw new PDFException(-9);
			}
			
			error = Na_setBitmapImage(page.getHandle(), handle, bitmap);
			
		} else {
			if (image.getHandle() == 0) {
				throw new PDFException(-9);
			}
			
			error = Na_setImage(page.getHandle(), handle, image.getHandle());
		}
		
		
		if (error != 0) {
			throw new PDFException(error);
		}
	}

	protected static native int Na_create(long pageHandle, Long objHandle);

	protected native int Na_setBitmap(long pageHandle, long objHandle, Bitmap bitmap, Bitmap mask);

	protected native int Na_setBitmapImage(long pageHandle, long objHandle, Bitmap bitmap);
	
	protected native int Na_setImage(long pageHandle, long objHandle, long imageHandle);

}

package com.zaltero.gsdk.image;

import android.graphics.Bitmap;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.utils.FileHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * This class represents an image file to be written, such as a multiple pages .TIF file.
 *  <p> Frames are added with {@link #addFrame(Bitmap)}, and the object is finished with {@link #release()}.
 */
public class ImageFile {
	/**
	 * Zero until create succeeds and again after release. addFrame, setDPI and release then throw
	 * 9999.
	 */
	protected long handle = 0;
 	
 	protected native static int Na_create(long file, int imgType, int frameCount, Long dibSource);
	protected native int Na_addFrame(long dibSource, Bitmap frame);
	protected native int Na_setDPI(long dibSource, int[] dpi);
	protected native int Na_release(long dibSource);

    protected ImageFile(long dibSource) {
        handle = dibSource;
    }

    /**
     * To get ImageFile handle.
     * @return The ImageFile handle.
     */
    public long getHandle()
    {   
        return handle;
    }
    
    /**
     * To create an Image file object.
     * @param file The image file to be written; it must not be opened in read-only mode.
     * @param imageType  The type of the image file to be create, see Image.TYPE_* constants. TYPE_GIF is not supported.
     * @param frameCount The count of frames. Values other than 1 are only accepted for TYPE_TIF.
     * @return An ImageFile object.
     * @throws PDFException
     */
	public static ImageFile create ( FileHandler file, int imageType, int frameCount) throws PDFException {
        // imageType must lie in TYPE_BMP..TYPE_JPX (1..6) and frameCount must be at least 1, or -9
        // is thrown.
        if ((null == file || 0 == file.getHandle()) || frameCount < 1 || imageType > Image.TYPE_JPX || imageType < Image.TYPE_BMP)
            throw new PDFException(-9);

        // Several frames are allowed only for TYPE_TIF, and TYPE_GIF is always refused. For
        // example, TYPE_PNG with frameCount 3 throws -16.
        if ((imageType != Image.TYPE_TIF && frameCount != 1) || Image.TYPE_GIF == imageType)
            throw new PDFException(-16);

        // The default 1 is the refused mode, so if reading the mode by reflection fails, create
        // throws -9 instead of writing.
        int fileMode = 1;
        try {
			Class<FileHandler> cls = FileHandler.class;
			Method method = cls.getDeclaredMethod("getFileMode", new Class[]{});
			method.setAccessible(true);
			try {
				fileMode = (Integer) method.invoke(file, new Object[]{});
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			method.setAccessible(false);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

        if (fileMode == 1)
            throw new PDFException(-9);

        Long dibSource = new Long(0);
        int ret = Na_create(file.getHandle(), imageType, frameCount, dibSource);
        if (ret != 0) {
            throw new PDFException(ret);
        }
        
        ImageFile fileTmp = new ImageFile(dibSource.longValue());
		return fileTmp;
	}

    /**
     * To add a sub-image in the current ImageFile object. 
     * For TIFF files the bitmap is added to the file;
     * for other image file types this bitmap will replace the current bitmap in the image object.
     * @param bmp The image to be added. See {@link Bitmap}.
     * @throws PDFException
     */
	public void addFrame(Bitmap bmp) throws PDFException {
        if (0 == handle)
            throw new PDFException(9999);
 
        if (null == bmp)
            throw new PDFException(-9);

        int ret = Na_addFrame(handle, bmp);
        if (ret != 0) {
            throw new PDFException(ret);
        }
	}

    /**
     * To set DPI for the current ImageFile object. 
     * @param dpi The dpi (2 int values) to be set.
     * @throws PDFException
     */
	public void setDPI(int[] dpi) throws PDFException {
        if (0 == handle)
            throw new PDFException(9999);

        if (null == dpi || dpi.length != 2)
            throw new PDFException(-9);

        int ret = Na_setDPI(handle, dpi);
        if (ret != 0) {
            throw new PDFException(ret);
        }
	}

    /** 
     * To flush the changes to target file.
     * NOTES: Do not call this function more than once with the same handle.
     * @throws PDFException
     */
	public void release() throws PDFException {
        if (0 == handle)
            throw new PDFException(9999);

        int ret = Na_release(handle);
        if (ret != 0) {
            throw new PDFException(ret);
        }
        // Cleared after the flush so that a second release throws 9999 instead of reaching native
        // code again.
        handle = 0;
	}
}

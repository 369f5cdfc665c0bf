package com.zaltero.gsdk.image;

import android.graphics.Bitmap;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.utils.FileHandler;
import com.zaltero.gsdk.utils.Size;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** This class represents image in memory. */
public class Image {
    /** BMP image. */
    public static final int		TYPE_BMP        = 1;
    /** JPEG image.*/
    public static final int		TYPE_JPG        = 2;
    /** PNG image. */
    public static final int 	TYPE_PNG	 	= 3;  
    /** GIF image. */
    public static final int		TYPE_GIF		= 4;
    /** TIFF image. */
    public static final int		TYPE_TIF		= 5;
    /** JPEG 2000 image. */
    public static final int     TYPE_JPX		= 6;
    /* alpha image format, 8 bits per pixel, no RGB; */
    protected static final int	F_ALPHA_8		= 1;
    /* 16bits ARGB, 4bits per channel; */
    protected static final int	F_ARGB_4444		= 2;
    /* 32bits ARGB, 8bits per channel; */
    protected static final int	F_ARGB_8888		= 3;
    /* 16bits RGB, 5 red, 6 green, 5 blue; */
    protected static final int	F_RGB_565		= 4;

    //The Android bitmap, or the image's native pointer
    protected Bitmap bitmap = null;
    /**
     * Native image handle. It stays 0 for an image that wraps an Android bitmap, and every method
     * checks bitmap != null first.
     */
    protected long handle = 0;
	
    protected FileHandler fileHandler = null;
	
    private boolean isAndroidBitmap = false;

    protected static native int Na_load(long file, Long dibSource);
	protected native int Na_release(long dibSource);
	protected native int Na_getType(long dibSource, Integer imgType);
	protected native int Na_getSize(long dibSource, Size imageSize);
	protected native int Na_countFrames(long dibSource, Integer frameCount);
	protected native int Na_loadFrame(long dibSource, int frameIndex);
	protected native int Na_getCurrentFrameSize(long dibSource, Size imageSize);
	protected native Bitmap Na_getCurrentFrameBitmap(long dibSource, Integer ret);
	protected native int Na_getDPI(long dibSource, int[] dpi);

    protected Image(long handle)
    {
        this.handle = handle;
    }
    
    /**
     * Maps an F_* format to a Bitmap.Config, falling back to ARGB_8888 for any other value. A zero
     * width or height returns null instead of calling Bitmap.createBitmap, which throws for a zero
     * size.
     */
    protected static Bitmap createBitmap(int width, int height, int inputColorFormat)
    {
    	if(width == 0 || height == 0)
    		return null;
    	
    	Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
    	switch (inputColorFormat) {
    	case F_ALPHA_8:
    		bitmapConfig = Bitmap.Config.ALPHA_8;
    		break;
    	case F_ARGB_4444:
    		bitmapConfig = Bitmap.Config.ARGB_4444;
    		break;
    	case F_ARGB_8888:
    		bitmapConfig = Bitmap.Config.ARGB_8888;
    		break;
    	case F_RGB_565:
    		bitmapConfig = Bitmap.Config.RGB_565;
    		break;
    	}

    	return Bitmap.createBitmap(width, height, bitmapConfig);
    }
    
    /**
     * To get Image handle.
     * @return The image handle.
     */
    public long getHandle()
    {
        // A bitmap-backed image always reports handle 0.
        if(null != bitmap)
            return 0;
        return handle;
    }

    /**
     * To load image. Currently support JPG, PNG, BMP, TIFF, GIF, JPEGs.
     * NOTE: all params passed in this function must be valid, or else the result will be unexpected!
     * @param file A {@link FileHandler} object.
     * @return An Image object if file is loaded successfully,
     * and the type of the image can be got by {@link #getType()}
     * The image should be released by {@link #release()}.
     * @throws PDFException
     */
    public static Image load(FileHandler file) throws PDFException
    {
        if(null == file || 0 == file.getHandle())
            throw new PDFException(-9);

        // Reads FileHandler's getFileMode by reflection. If the lookup or the call fails, the
        // default 2 stays, so loading ends in PDFException(-1) below.
        int fileMode = 2;
        try {
			Class<FileHandler> cls = FileHandler.class;
			Method method = cls.getDeclaredMethod("getFileMode", new Class[]{});
			// setAccessible lets getDeclaredMethod's result be invoked even if it is not public.
			// Exceptions from invoke are caught inside, so the reset below still runs.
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

        // Only file mode 1 is accepted, and any other value throws -1, including the reflection
        // default.
        if (fileMode != 1)
            throw new PDFException(-1);

        // Out-parameter: Na_load writes the new handle here. The handle is used only after a zero
        // return.
        Long dibSource = new Long(0);
        int ret = Na_load(file.getHandle(), dibSource);
        if (ret != 0) {
            throw new PDFException(ret);
        }
        Image imageTmp = new Image(dibSource.longValue());
        return imageTmp;
    }
    
    /**
     * To load android bitmap.
     * @param bitmap A {@link Bitmap} object.
     * @return An Image object if file is loaded successfully,
     * and the type of the image can be got by {@link #getType()}
     * The image should be released by {@link #release()}.
     * @throws PDFException
     */
    public static Image load(Bitmap bitmap) throws PDFException {
    	// The caller's Bitmap is kept by reference, not copied. release() later recycles that same
    	// Bitmap.
    	Image imageTmp =  new Image(bitmap);
        return imageTmp;
    }
    
    protected Image(Bitmap bitmap)
    {
    	isAndroidBitmap = true;
    	this.bitmap = bitmap;
    }

    /**  
     * To judge if it's loaded from a AndrodBitmap object.
     * @return true if it's loaded from a AndrodBitmap object, or false
     */
    public boolean isAndroidBitmap()
    {
    	return isAndroidBitmap;
    }
    
    /**
     * To get the type of the image loaded in memory, see TYPE_* constants.
     * @return The type of the image, see TYPE_* constants.
     * @throws PDFException
     */
    public int getType() throws PDFException
    {
    	// A bitmap-backed image always reports TYPE_BMP, whatever format the bitmap came from.
    	if(null != bitmap)
    		return Image.TYPE_BMP;
    	
        if(0 == handle)
            throw new PDFException(9999);

        Integer type = new Integer(0);
        int ret = Na_getType(handle, type);
        if (ret != 0) {
            throw new PDFException(ret);
        }
        return type;
    }

    /**
     * To get the image size, in pixel.
     * @return The image size, in pixel.
     * @throws PDFException
     */
    public Size getSize() throws PDFException
    {
    	if(null != bitmap) {
    		Size imageSize = new Size();
    		imageSize.setHeight(bitmap.getHeight());
    		imageSize.setWidth(bitmap.getWidth());
    		return imageSize;
    	}
    	
        if(0 == handle)
            throw new PDFException(9999);

        Size imageSize = new Size();
        int ret = Na_getSize(handle, imageSize);
        if (ret != 0) {
            throw new PDFException(ret);
        }
        return imageSize;
    }

    /**
     * To get count of frames. In most cases the return value is 1.
     * GIF and TIFF images may contain more than one frame.
     * @return count of frames. In most cases the return value is 1
     * @throws PDFException
     */
    public int countFrames() throws PDFException
    {
    	if(null != bitmap)
    		return 1;
    	
        if(0 == handle)
            throw new PDFException(9999);

        Integer count = new Integer(0);
        int ret = Na_countFrames(handle, count);
        if (ret != 0) {
            throw new PDFException(ret);
        }
        return count;
    }

    /**
     * To load specified image frame into memory. Please call this function before getting other frame information.
     * In most cases the index of frame is 0, the return value is true.
     * @param frameIndex The index of frame, 0 based.
     * @return true if the frame is loaded successfully, or false
     * @throws PDFException
     */
    public boolean loadFrame(int frameIndex) throws PDFException
    {
    	boolean bRet = false;
    	// A negative index returns false before the handle is checked or native code runs.
    	if (frameIndex < 0)
    		return bRet;
    	
        // A wrapped bitmap has exactly one frame, so only index 0 returns true.
        if(null != bitmap) {
        	if(frameIndex == 0)
        		bRet = true;
        	return bRet;
        }
        	
        if(0 == handle)
            throw new PDFException(9999);

        int ret = Na_loadFrame(handle, frameIndex);
        // -14 is turned into a false result; every other nonzero code throws.
        if (ret != 0 && ret != -14) {
            throw new PDFException(ret);
        }
     
        // -14: the frame was not found
        if(ret != -14)
        	bRet = true;
        
        return bRet;
    }

    /**
     * To get the image frame size of current frame, in pixels.
     * For an image, the return value is the same as {@link #getSize()}.
     * For an image frame, get the size of specified frame should call {@link #loadFrame(int)} to load the frame first.
     * @return The image frame size of current frame, in pixels.
     * @throws PDFException
     */
    public Size getCurrentFrameSize() throws PDFException
    {
    	Size frameSize = null;
    	if(null != bitmap)
    		frameSize = getSize();
    	else
    	{
    		if(0 == handle)
                throw new PDFException(9999);

            frameSize = new Size();
            int ret = Na_getCurrentFrameSize(handle, frameSize);
            if (ret != 0) {
                throw new PDFException(ret);
            }
    	}
        return frameSize;
    }

    /**
     * To get the image frame bitmap data of specified frame.
     * For an image, the frame index is 0.
     * For an image frame, get the bitmap of specified frame should call {@link #loadFrame(int)} to load the frame first.
     * @return An Android Bitmap object containing the image frame content.
     * @throws PDFException
     */
    public Bitmap getCurrentFrameBitmap() throws PDFException
    {
    	Bitmap bitmapTmp = null;
    	// Returns the wrapped Bitmap itself, so changes to it or recycling it are shared with this
    	// Image.
    	if(null != bitmap)
    		bitmapTmp = bitmap;
    	else
    	{
    		if(0 == handle)
                throw new PDFException(9999);

            Integer ret = new Integer(0);
            bitmapTmp = Na_getCurrentFrameBitmap(handle, ret);
            if (ret != 0) {
                throw new PDFException(ret);
            }
    	}

        return bitmapTmp;
    }

    /**
     * To get the dpi of an image.
     * @return The dpi of the image; (-1, -1) for an image loaded from an Android bitmap.
     * @throws PDFException
     */
    public int[] getDPI() throws PDFException
    {
        // Two slots, written by Na_getDPI on success. For a bitmap-backed image both are -1.
        int[] dpi = new int[2];
        if(null != bitmap) {
        	dpi[0] = -1;
        	dpi[1] = -1;
        	return dpi;
        }
        
        if(0 == handle)
            throw new PDFException(9999);

        int ret = Na_getDPI(handle, dpi);
        if (ret != 0) {
            throw new PDFException(ret);
        }
        return dpi;
    }

    /** To release the image. */
    public void release() throws PDFException
    {
    	// A bitmap-backed image has no native handle to free, so its bitmap is recycled instead.
    	if(null != bitmap) {
    		bitmap.recycle();
    		return;
    	}
    	
        if(0 == handle)
            throw new PDFException(9999);

        int ret = Na_release(handle);
        if (ret != 0) {
            throw new PDFException(ret);
        }
        // Cleared only after a successful native release. Later calls then throw 9999.
        handle = 0;

    }
}

/*
 * Loads images and text either from class loader resources found by name, or from Android resource
 * ids. Bitmaps can be decoded as-is, wrapped as drawables, scaled by a factor or stretched to a
 * fixed size. Text is read fully into a String using the platform default charset.
 */
package com.ralvavan.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ResourceUtils {
	
	
	/**
	 * Load a class loader resource as a scaled drawable.
	 */
	public static Drawable getDrawable(Context c, Class<?> fromClass, String fileName, float fScale) {
		
		// Uses the loader of fromClass, so the name is an absolute path within that loader, not
		// relative to the class's package.
		InputStream is = fromClass.getClassLoader().getResourceAsStream(fileName);
		Bitmap tmp = BitmapFactory.decodeStream(is);

		// A null bitmap means the stream could not be decoded; callers get null instead of an
		// exception.
		if (tmp == null) {
			return null;
		}
		
		
		// A zero factor means unscaled; other values scale each side with truncation, so 201x100
		// at 0.5 gives 100x50.
		if(fScale == 0) {
			fScale = 1.0f;
		}
		
		tmp = BitmapUtils.createScaledBitmapNRecycle(tmp, (int)(((float)tmp.getWidth()) * fScale), (int)(((float)tmp.getHeight()) * fScale), true);
    	
		BitmapDrawable ret = new BitmapDrawable(c.getResources(), tmp);

		return ret;
	}
	
	
	/**
	 * Load a string raw resource.
	 * @throws IOException
	 */
	public static String loadRawResourceString(Resources res, int resId) throws IOException {
		StringBuilder builder = new StringBuilder();
		InputStream inputStream = res.openRawResource(resId);
		InputStreamReader reader = new InputStreamReader(inputStream);

		// Reads in 1024-char chunks until read returns -1 at end of stream; numRead bounds each
		// append so stale chars left from a previous chunk are not copied.
		char[] buf = new char[1024];
		while (true) {
			int numRead = reader.read(buf);
			if (numRead == -1)
				break;
			builder.append(buf, 0, numRead);
		}
		
		return builder.toString();
	}
	
	
	/**
	 * Load a bitmap from the class loader resources.
	 */
	public static Bitmap getBitmap(Context c, Class<?> fromClass, String name) {
		InputStream is = fromClass.getClassLoader().getResourceAsStream(name);
		return BitmapFactory.decodeStream(is);
	}
	
	
	public static InputStream getInputStream(Context c, Class<?> fromClass, String name) {
		return fromClass.getClassLoader().getResourceAsStream(name);
	}
	
	
	/**
	 * Load a class loader resource as a string.
	 * @throws IOException
	 */
	public static String getStringContent(Context c, Class<?> fromClass, String name) throws IOException {
		StringBuilder builder = new StringBuilder();
		InputStream is = getInputStream(c, fromClass, name);
		InputStreamReader reader = new InputStreamReader(is);

		char[] buf = new char[1024];
		while (true) {
			int numRead = reader.read(buf);
			if (numRead == -1)
				break;
			builder.append(buf, 0, numRead);
		}
		
		return builder.toString();
	}
	
	
	public static Drawable resizeImage(Context c, int id, int w, int h) {
		return new BitmapDrawable(c.getResources(), resizeBitmap(c, id, w, h));
	}


	/**
	 * Stretches to exactly w by h without keeping the aspect ratio, then recycles the decoded
	 * source bitmap unless it is the one returned.
	 */
	public static Bitmap resizeBitmap(Context c, int id, int w, int h) {
		Bitmap localBitmap = BitmapFactory.decodeResource(c.getResources(), id);
		int width = localBitmap.getWidth();
		int height = localBitmap.getHeight();
		int newWidth = w;
		int newHeight = h;
		// Example: a 100x50 source stretched to 200x200 gives scales of 2.0 and 4.0.
		float scaleWidth = (((float) newWidth) / width);
		float scaleHeight = (((float) newHeight) / height);
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap resizedBitmap = Bitmap.createBitmap(localBitmap, 0, 0, width, height, matrix, true);
		// createBitmap can return the source itself when nothing changes, and recycling it then
		// would invalidate the returned bitmap.
		if (resizedBitmap != localBitmap) {
			localBitmap.recycle();
		}
		return resizedBitmap;
	}
}

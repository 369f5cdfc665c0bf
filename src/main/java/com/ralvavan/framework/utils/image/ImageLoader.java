/*
 * Decodes an image file into a Bitmap in two passes over two streams opened on the same path. The
 * first pass reads only the dimensions; the second decodes at full scale into a reusable ARGB_8888
 * bitmap of exactly those dimensions, claimed from a BitmapBin. Cancellation shares state between
 * threads: cancel sets an atomic flag, which is checked before each decode step, and asks the
 * shared Options to stop a decode already running.
 */
package com.ralvavan.framework.utils.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.github.garlatro.dwiinaar.bitmapmanager.BitmapBin;
import com.ralvavan.framework.utils.io.IOUtils;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

public class ImageLoader implements ImageWorker.BitmapLoader {

	private final AtomicBoolean _canceled = new AtomicBoolean();
	private BitmapBin _bitmapBin = new BitmapBin(Integer.MAX_VALUE);
	/**
	 * One Options instance is reused by both passes and is reached from cancel, so a running
	 * decode can be asked to stop.
	 */
	private BitmapFactory.Options _options = new BitmapFactory.Options();
	
	public ImageLoader() {
	}
	
	public ImageLoader(BitmapBin bitmapBin) {
		_bitmapBin = bitmapBin;
	}
	
	public Bitmap load(InputStream inputStream) {
        Bitmap res = null;
		_options.inBitmap = null; 
		
		return res;
	}
	
	@Override
	public Bitmap load(String fileName) {
        BufferedInputStream inputStream = null;
        BufferedInputStream inputStream2 = null;
        Bitmap res = null;
		try {
            inputStream = new BufferedInputStream(new FileInputStream(fileName));
            // A second stream is needed because the bounds pass has already consumed the first,
            // and a decode from it would start past the header.
            inputStream2 = new BufferedInputStream(new FileInputStream(fileName));
			 
    		// First decode with inJustDecodeBounds=true to check dimensions
    		_options.inJustDecodeBounds = true;
    		// With inJustDecodeBounds set, no bitmap is returned, but outWidth and outHeight are
    		// filled in for the claim below.
    		BitmapFactory.decodeStream(inputStream, null, _options);
    		
    		if (!isCancelled()) {
	    		// No downsampling; reuse a bitmap of matching size if available
	   			_options.inSampleSize = 1;
	    		// A 640x480 file asks the bin for a 640x480 ARGB_8888 bitmap to decode into.
	    		_options.inBitmap = _bitmapBin.claim(_options.outWidth, _options.outHeight, Bitmap.Config.ARGB_8888);
	    		// Decode bitmap with inSampleSize set
	    		_options.inJustDecodeBounds = false;
	    		
	    		if (!isCancelled())
                    res = BitmapFactory.decodeStream(inputStream2, null, _options);
    		}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		finally {
			// Both streams are closed on every path, including when the second open failed and it
			// is still null.
			IOUtils.closeQuietly(inputStream);
            IOUtils.closeQuietly(inputStream2);
		}

        return res;
	}
	
	@Override
	public void cancel() {
		_canceled.set(true);
		
		if (_options != null) {
			_options.requestCancelDecode();
		}
	}

	@Override
	public boolean isCancelled() {
		return _canceled.get();
	}


}

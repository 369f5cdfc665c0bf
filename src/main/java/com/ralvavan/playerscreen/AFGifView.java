package com.ralvavan.playerscreen;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import com.ralvavan.utils.media.GifDecoder;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * Decodes a GIF from a stream and draws the frame that matches the elapsed time. Falls back to a
 * single still bitmap when GIF decoding fails.
 */
public class AFGifView{

	private Bitmap bitmap;
	private int width;
	private int height;
	private GifDecoder decoder;
	private int interval;
	private boolean decoding = false;

	private int decodeStatus;
	
	/**
	 * Default time per frame, in milliseconds.
	 */
	private static final int DEFAULT_INTERVAL = 250;
	
	private long startTime;
	
	private InputStream 		_streamGif;
	
	/**
	 * The gif listener.
	 * 
	 */
	public interface GifListener {
		/**
		 * Status codes passed to the listener and returned by getDecodeStatus().
		 */
		int NO_STREAM = -1;
		int STREAM_READY  = 0;
		int START_DECODE  = 1;
		int DECODE_SUCCESS = 2;
		int DECODE_ERROR = 3;
		int PLAY_END = 4;
		
		/**
		 * Call, when the decode status changed
		 * @param decodeStatus The gif decode status
		 */
		void statusChanged(int decodeStatus);
	}

	private GifListener listener;

	/**
	 * Default constructor.
	 */
	public AFGifView() {
		init();
	}

	
	private void init() {
		interval = DEFAULT_INTERVAL;
		decodeStatus = GifListener.NO_STREAM;
	}

	/**
	 * Set the gif listener.
	 * 
	 * @param listener The gif listener to set
	 */
	public void setListener(GifListener listener) {
		this.listener = listener;
	}

	/**
	 * Get the gif input stream.
	 * 
	 * @return The gif input stream
	 */
	private InputStream getInputStream() {
		return _streamGif;
	}

	/**
	 * Sets the gif stream.
	 * 
	 * @param is
	 *            The stream for the gif.
	 */
	public void setGif(InputStream is) {
		_streamGif = is;
		decodeStatus = GifListener.STREAM_READY;
		decode();
	}

	/**
	 * Returns the width of the gif.
	 * 
	 * @return
	 */
	public int width() {
		return width;
	}

	/**
	 * Returns the height of the gif.
	 * 
	 * @return
	 */
	public int height() {
		return height;
	}

	/**
	 * Check the decoding status.
	 * 
	 * @return
	 */
	public int getDecodeStatus() {
		return decodeStatus;
	}

	private void decode() {
		// Frees any earlier decoder or bitmap before decoding the new stream.
		release();
		startTime = 0;
		decoding = true;
		decodeStatus = GifListener.START_DECODE;
		if (listener != null)
			listener.statusChanged(GifListener.START_DECODE);
		
		// The decoder closes the stream it reads, so the close is left to the end of decode() and
		// the fallback can read the same bytes again.
		InputStream in = new BufferedInputStream(getInputStream()) {
			@Override
			public void close() {
			}
		};
		in.mark(Integer.MAX_VALUE);
		try {
			GifDecoder decoder = new GifDecoder();
			decoder.read(in);
			width = decoder.getWidth();
			height = decoder.getHeight();
			// A zero width or height is treated as a decode failure, which sends the stream to the
			// bitmap fallback.
			if (width == 0 || height == 0) {
				throw new Exception();
			}
			this.decoder = decoder;
			decodeStatus = GifListener.DECODE_SUCCESS;
			if (listener != null)
				listener.statusChanged(GifListener.DECODE_SUCCESS);
		}
		
		catch (Throwable e) {
			Log.e("GifView", e.getMessage(), e);
			try {
				// If this fallback also fails, the exception is ignored and the status is still
				// reported as DECODE_ERROR.
				in.reset();
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				width = bitmap.getWidth();
				height = bitmap.getHeight();
				this.bitmap = bitmap;
			}
			catch(Exception ex) {}
			
			decodeStatus = GifListener.DECODE_ERROR;
			
			if (listener != null)
				listener.statusChanged(GifListener.DECODE_ERROR);
		}
		
		finally {
			decoding = false;
			try {
				getInputStream().close();
			}
			catch(Exception ex) {}
		}
	}
	
	/**
	 * Set interval between frames.
	 * 
	 * @param interval Frame interval
	 */
	public void setInterval(int interval) {
		// Values outside 20 to 10000 ms are ignored silently, and the previous interval stays in
		// effect.
		if (interval >= 20 && interval <= 10000)
			this.interval = interval;
	}

	/**
	 * Release backed resources.
	 */
	public void release() {
		decoder = null;
		
		if (bitmap != null)
			bitmap.recycle();
		
		bitmap = null;
	}

	/**
	 * Draw the gif on the canvas.
	 * 
	 * @param canvas The canvas to draw
	 * @param x X position on canvas to draw
	 * @param y Y position on canvas to draw
	 * @param paint The paint
	 */
	public void draw(Canvas canvas, int x, int y, Paint paint) {
		if (decoding) {
			Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
			paintText.setColor(Color.rgb(180, 150, 150));
			canvas.drawText("Loading ...", 20, 30, paintText);
		}
		
		else if (bitmap != null) {
			canvas.drawBitmap(bitmap, x, y, paint);
		}
		
		else {
			long now = System.currentTimeMillis();
			
			// Zero means playback has not started. The clock starts on the first draw, not when
			// decoding finishes, and decode() resets it.
			if (startTime == 0) {
				startTime = now;
			}

			int time = (int) (now - startTime);
			
			if (decoder != null) {
				// For example, 1000 ms elapsed with a 250 ms interval gives frame 4.
				int index = time / interval;
				Bitmap bitmap = decoder.getFrame(index);
			    
				if (bitmap != null){
					canvas.drawBitmap(bitmap, x, y, paint);
				}
				
				// Fires only while index equals the frame count exactly, which is one interval
				// long. It can fire on every draw during that window.
				if (index == decoder.getFrameCount() && listener != null) {
					listener.statusChanged(GifListener.PLAY_END);
				}
			}
		}
	}
	
}

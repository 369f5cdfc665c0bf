package com.ralvavan.playerscreen.pagesview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.ralvavan.playerscreen.AFGlobalConstantsPlayer;
import com.ralvavan.playerscreen.AFImageUtilities;
import com.ralvavan.playerscreen.AFPlayerRessources;
import com.ralvavan.playerscreen.AFPlayerUtils;
import com.ralvavan.playerscreen.globalization.AFLocalizedStrings;

import java.util.Stack;

/**
 * Class which is responsible to load images for {@link AFPageItem}, use a
 * determinted order to load the images (from the last to the first, to prioritize the
 * current pages)
 * 
 */
public class AFThumbLoader {

	private ThumbsQueue _thumbsQueue;
	private ThumbsLoader _thumbsLoaderThread;
	private static AFThumbLoader instance = null;
	private volatile Context _context;
	private Bitmap bitmapWait;

	/**
	 * The thread is created here but only started on the first queued request.
	 */
	private AFThumbLoader(Context context) {
		_thumbsLoaderThread = new ThumbsLoader();
		_thumbsQueue = new ThumbsQueue();
		_context = context;
		bitmapWait = AFPlayerRessources.getInstance(_context).no_thumb;
		// Priority 3 is below the default normal priority of 5, so decoding yields to the UI
		// thread.
		_thumbsLoaderThread.setPriority(3);
	}

	/**
	 * Not synchronized; the most recent Activity passed in is kept and used to show dialogs and to
	 * run work on the UI thread, so the first caller's context must be an Activity.
	 */
	public static AFThumbLoader getInstance(Context context) {
		if (instance == null) {
			instance = new AFThumbLoader(context);
		}
		else if (context instanceof Activity) {
			instance._context = context;
		}

		return instance;
	}

	public void releaseMemoryImage(ImageView imageView) {
		// Assumes any drawable is a BitmapDrawable; recycled bitmaps must not be drawn again,
		// hence the null image right after.
		if (imageView.getDrawable() != null && ((BitmapDrawable) imageView.getDrawable()).getBitmap() != null) {
			if (!((BitmapDrawable) imageView.getDrawable()).getBitmap().equals(bitmapWait)) {
				((BitmapDrawable) imageView.getDrawable()).getBitmap().recycle();
				imageView.setImageBitmap(null);
			}
		}
	}

	/**
	 * Method to call in order to display the image on the ImageView
	 * 
	 * @param url
	 * @param imageView
	 */
	public void DisplayImage(String url, ImageView imageView) {
		// Shows the placeholder at once so the reused view never shows the previous page while
		// loading.
		imageView.setImageBitmap(bitmapWait);
		queueThumb(url, imageView);
	}

	/**
	 * The queue of the different views to analyze
	 * @param url
	 * @param imageView
	 */
	private void queueThumb(String url, ImageView imageView) {
		// This ImageView might have been used for other images, so we clear the queue of images for this ImageView first
		ThumbToLoad p = new ThumbToLoad(url, imageView);
		// Removing earlier requests for this view and pushing the new one under the same lock
		// keeps at most one pending request per view; notifyAll wakes the waiting loader.
		synchronized (_thumbsQueue.thumbsToLoad) {
			_thumbsQueue.Clean(imageView);
			_thumbsQueue.thumbsToLoad.push(p);
			_thumbsQueue.thumbsToLoad.notifyAll();
		}

		// start thread if it's not started yet
		if (_thumbsLoaderThread.getState() == Thread.State.NEW)
			_thumbsLoaderThread.start();
	}

	/**
	 * Returns null if decoding fails or memory runs out; on out-of-memory a modal dialog ends the
	 * Activity when OK is pressed.
	 */
	private Bitmap getBitmap(String filename) {
		Bitmap res = null; 
		try {
			byte[] bufferImage = AFPlayerUtils.loadImage(filename, AFGlobalConstantsPlayer.userID, AFGlobalConstantsPlayer.isDRMActivated);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A 16 KB scratch buffer is reused by the decoder instead of allocating its own.
			options.inTempStorage  = new byte[16 * 1024];
			res = BitmapFactory.decodeByteArray(bufferImage, 0, bufferImage.length, options);
		} 
		catch (OutOfMemoryError e) {
			// Runs on the loader thread, so the dialog is posted to the UI thread.
			final Activity activity = (Activity) _context;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle(AFLocalizedStrings.getInstance().getString("dialog_error_title"));
					builder.setMessage(AFLocalizedStrings.getInstance().getString("error_messages_outofmemory"));
					builder.setCancelable(false);
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {	
							dialog.cancel();
							activity.finish();
						}
					});
			        AlertDialog alert = builder.create();
			        alert.show();
				}
			});
		}
		return res;
	}

	/**
	 * Task for the queue
	 * 
	 */
	private class ThumbToLoad {

		public String url;
		public ImageView imageView;

		public ThumbToLoad(String url, ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
		}
	}

	/**
	 * Stack containing the order to load the images
	 * 
	 */
	class ThumbsQueue {

		/**
		 * A stack, so the most recently requested thumbnail loads first (last in, first out).
		 */
		private Stack<ThumbToLoad> thumbsToLoad = new Stack<ThumbToLoad>();

		// Removes all instances of this ImageView
		public void Clean(ImageView view) {
			// The index only advances when nothing was removed, because removal shifts the later
			// entries down.
			for (int i = 0; i < thumbsToLoad.size();) {
				if (thumbsToLoad.get(i).imageView.equals(view))
					thumbsToLoad.remove(i);
				else
					++i;
			}
		}
	}

	/**
	 * The thread responsible with the load of the queue and the call to the methods which load the images.
	 * 
	 */
	class ThumbsLoader extends Thread {

		@Override
		public void run() {
			try {
				while (true) {
					// thread waits until there are any images to load in the queue
					if (_thumbsQueue.thumbsToLoad.size() == 0) {

						synchronized (_thumbsQueue.thumbsToLoad) {
							if (_thumbsQueue.thumbsToLoad.size() == 0)
								_thumbsQueue.thumbsToLoad.wait();
						}
					}

					if (_thumbsQueue.thumbsToLoad.size() != 0) {
						ThumbToLoad thumbToLoad;
						synchronized (_thumbsQueue.thumbsToLoad) {
							thumbToLoad = _thumbsQueue.thumbsToLoad.pop();
						}
						Bitmap bmp = getBitmap(thumbToLoad.url);
						// The view may have been reused for another url during decoding; then the
						// result is discarded and recycled.
						if (((String) thumbToLoad.imageView.getTag()).equals(thumbToLoad.url)) {
							Bitmap bmpWithShadow = null;
							if (bmp != null) {
								// Add shadow (alpha ARGB) on the image
								bmpWithShadow = AFImageUtilities.addShadow(bmp, 8, Color.argb(128, 0, 0, 0));
								bmp.recycle();
								bmp = null;
							}
							BitmapDisplayer bd = new BitmapDisplayer(bmpWithShadow, thumbToLoad.imageView, thumbToLoad.url);
							// Views may only be touched on the UI thread.
							Activity a = (Activity) _context;
							a.runOnUiThread(bd);
						}
						else if (bmp != null) {
							bmp.recycle();
						}
					}

					if (Thread.interrupted())
						break;
				}
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Class used to display an image on the ImageView 
	 * 
	 */
	class BitmapDisplayer implements Runnable {

		/**
		 * Runs on the UI thread; rechecks the tag because the view may have been reused between
		 * posting and running.
		 */
		private Bitmap bitmap;
		private ImageView imageView;
		private String url;

		public BitmapDisplayer(Bitmap bmp, ImageView view, String imageUrl) {
			bitmap = bmp;
			imageView = view;
			url = imageUrl;
		}

		@Override
		public void run() {
			// The url of the image displayed by the ImageView may be different, not display the incorect image
			if (((String) imageView.getTag()).equals(url)) {
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}
				else {
					// A null bitmap means the decode failed, so the placeholder is shown.
					imageView.setImageBitmap(AFPlayerRessources.getInstance(_context).no_thumb);
				}
			}
			else if (bitmap != null) {
				bitmap.recycle();
			}
			// References are cleared so this runnable does not keep the bitmap or view alive.
			bitmap = null;
			imageView = null;
		}
	}
}

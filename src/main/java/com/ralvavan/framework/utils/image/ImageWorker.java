/*
 * Shows an image in an ImageView by loading a low-res file and then a high-res file on the
 * thread-pool executor, displaying the low-res as soon as it decodes and then cross-fading to the
 * high-res. The view's current drawable is always an AsyncDrawable that points back to the task
 * owning the view, so cancelWork and onPostExecute can find that task and check it against the
 * view. Starting a load cancels the previous one first. All workers share two static BitmapBins:
 * loaders claim bitmaps from them and release offers the displayed bitmaps back.
 */
package com.ralvavan.framework.utils.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.github.garlatro.dwiinaar.bitmapmanager.BitmapBin;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ImageWorker {
	
	static protected BitmapBin _lowResFactory = new BitmapBin(2);
	static protected BitmapBin _highResFactory = new BitmapBin(2);
	
	public ImageWorker() {
		super();
	}
	
	public void loadBitmap(String pathLowResData, String pathHighResData, ImageView imageView) {
		// Stops any earlier task for this view so it cannot later overwrite the new image.
		cancelWork(imageView); 
        BitmapWorkerTask my_bitmapWorkerTask = new BitmapWorkerTask(imageView, new ImageLoader(_lowResFactory), new ImageLoader(_highResFactory));
        // The placeholder has two transparent layers and lets getBitmapWorkerTask find the new
        // task before any bitmap arrives.
        AsyncDrawable asyncDrawable = new AsyncDrawable(my_bitmapWorkerTask, new ColorDrawable(0), new ColorDrawable(0));
        imageView.setImageDrawable(asyncDrawable);
        // The order of the paths matters: doInBackground reads params[0] as low-res and params[1]
        // as high-res.
        my_bitmapWorkerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pathLowResData, pathHighResData);
	}
	
	public static void release(ImageView imageView) {
		if (imageView!= null) {
			cancelWork(imageView);
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				// Detaches the drawable from the view before its bitmaps go back into the bins for
				// reuse.
				imageView.setImageDrawable(null);
				final AsyncDrawable downloadedDrawable = (AsyncDrawable)drawable;
				// Layer 0 holds the low-res bitmap and layer 1 the high-res one; the transparent
				// placeholder layers fail the instanceof checks and are not offered.
				if (downloadedDrawable.getNumberOfLayers() > 0 && downloadedDrawable.getDrawable(0) instanceof BitmapDrawable)
					_lowResFactory.offer(((BitmapDrawable)downloadedDrawable.getDrawable(0)).getBitmap());
				if (downloadedDrawable.getNumberOfLayers() == 2 && downloadedDrawable.getDrawable(1) instanceof BitmapDrawable)
					_highResFactory.offer(((BitmapDrawable)downloadedDrawable.getDrawable(1)).getBitmap());
			}
		}
	}
	
	public static boolean cancelWork(ImageView imageView) {
		boolean result = false;
		final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
		
		// Returns true only when the view's drawable referenced a task that is still reachable.
		if (bitmapWorkerTask != null) {
			bitmapWorkerTask.cancel();
			result = true;
		}
		
		return result;
	}
	
	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
        	Drawable drawable = imageView.getDrawable();
        	if (drawable instanceof AsyncDrawable) {
        		final AsyncDrawable downloadedDrawable = (AsyncDrawable)drawable;
        		return downloadedDrawable.getBitmapWorkerTask();
        	}
        }
        return null;
	}

	static class AsyncDrawable extends TransitionDrawable {
	    /**
	     * A weak reference, so the drawable does not by itself keep the task reachable.
	     */
	    private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

	    public AsyncDrawable(BitmapWorkerTask bitmapWorkerTask, Drawable ...layers) {
	    	super(layers);
	        bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
	    }

	    public BitmapWorkerTask getBitmapWorkerTask() {
	        return bitmapWorkerTaskReference.get();
	    }
	}
	
	public interface BitmapLoader {
		
		void cancel();
		boolean isCancelled();
		Bitmap load(String fileName);
	}
	
	class BitmapWorkerTask extends AsyncTask<String, Bitmap, List<Bitmap>> {
		
		private final WeakReference<ImageView> _imageViewReference;
		protected String _lowResData;
		protected String _highResData;
		private BitmapLoader _lowResLoader;
		private BitmapLoader _highResloader;

		
		public BitmapWorkerTask(ImageView imageView, BitmapLoader lowResLoader, BitmapLoader highResLoader) {
			_imageViewReference = new WeakReference<ImageView>(imageView);
			_lowResLoader = lowResLoader;
			_highResloader = highResLoader;
		}

		// Decode image in background.
		@Override
		protected List<Bitmap> doInBackground(String... params) {
			List<Bitmap> bitmaps = null;
			// Any other number of paths yields a null list, which onPostExecute ignores.
			if (params.length == 2) {
				_lowResData = params[0];
				_highResData = params[1];
				bitmaps = new ArrayList<Bitmap>();
				Bitmap bmp = null;
				if (!isCancelled()) 
					bmp = _lowResLoader.load(_lowResData);
				if (bmp != null)
					bitmaps.add(bmp);
				
				// Publishes even a null bitmap; onProgressUpdate drops null.
				publishProgress(bmp);
				
				if (!isCancelled()) 
					bmp = _highResloader.load(_highResData);
				if (bmp != null)
					bitmaps.add(bmp);
			}
			
			return bitmaps;
		}
		
		@Override
		protected void onPostExecute(List<Bitmap> result) {
			// A cancelled task leaves whatever the view already shows.
			if (result == null || isCancelled()) {
				return;
			}
			
			ImageView mImageView = _imageViewReference.get();
			if (mImageView != null) {
				BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(mImageView);
				// Only the task the view still points to may draw, so a stale task whose view was
				// given a new load stops here.
				if (this == bitmapWorkerTask) { 
					Drawable newDrawable = null;
					// With two bitmaps, the low-res one becomes layer 0 and the high-res one layer
					// 1; a single bitmap becomes a one-layer drawable with no fade.
					if (result.size() == 2) {
						BitmapDrawable lowResDrawable = new BitmapDrawable(mImageView.getResources(), result.get(0));
						BitmapDrawable highResDrawable = new BitmapDrawable(mImageView.getResources(), result.get(1));
						newDrawable = new AsyncDrawable(this, lowResDrawable, highResDrawable);
					} else if (result.size() == 1) {
						BitmapDrawable lowResDrawable = new BitmapDrawable(mImageView.getResources(), result.get(0));
						newDrawable = new AsyncDrawable(this, lowResDrawable);
					}
					
					if (newDrawable != null) {
						mImageView.setImageDrawable(newDrawable);
						// Fades from layer 0 to layer 1 over 500 ms.
						if (((AsyncDrawable)newDrawable).getNumberOfLayers() == 2)
							((AsyncDrawable)newDrawable).startTransition(500);
					}
				}
			}
		}
		
		
		@Override
		protected void onProgressUpdate(Bitmap... values) {
			super.onProgressUpdate(values);
			
			if (values == null || values.length != 1 || isCancelled())
				return;
			
			Bitmap bmp = values[0];
			if (bmp == null)
				return;
			
			ImageView imageView = _imageViewReference.get();
			if (imageView != null) {													
				// The interim drawable still references this task, so later cancelWork and the
				// check in onPostExecute keep working.
				Drawable newDrawable = new AsyncDrawable(this, new BitmapDrawable(imageView.getResources(), bmp));
					 
				imageView.setImageDrawable(newDrawable);
			}
		}
		
		/**
		 * cancel(true) marks the AsyncTask as cancelled; the loaders' own cancel also stops a
		 * decode already running inside load.
		 */
		public void cancel() {
			cancel(true);

			if( _lowResLoader != null)
				_lowResLoader.cancel();
			
			if (_highResloader != null)
				_highResloader.cancel();
		}
	}
}

package com.ralvavan.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.ralvavan.utils.crypto.InputStreamFactory;

import java.io.InputStream;
import java.util.Stack;

/**
 * This class can be used to load images with an {@link ImageView} asynchronously.
 * You can use this class by passing a local path & a specific defaultDrawableId.
 * 
 * <p>Example :</p>
 * <blockquote>
 * <p><code>ImageFileManager.getInstance().displayImage(path, imageView, -1);</code>
 * <p><code>ImageFileManager.getInstance().displayImage(path, imageView, 0);</code>
 * <p><code>ImageFileManager.getInstance().displayImage(path, imageView, YOUR_DEFAULT_DRAWABLE);</code>
 * </blockquote>
 * 
 * 
 */
public class ImageFileManager
{
	private static ImageFileManager _instance;
	private ImageQueue _imageQueue = new ImageQueue();
	/**
	 * A single worker thread loads all images; it is started lazily on the first queued image.
	 */
	private Thread _imageLoaderThread = new Thread(new ImageQueueManager());

	private ImageFileManager()
	{
		_imageLoaderThread.setPriority(Thread.NORM_PRIORITY - 1);
	}

	/**
	 * Get the ImageFileManager instance.
	 * This class is a singleton.
	 * 
	 * @return the ImageFileManager instance.
	 */
	public static ImageFileManager getInstance()
	{
		// Lazy initialisation with no synchronization; it assumes getInstance is first called from
		// one thread.
		if (_instance == null)
		{
			_instance = new ImageFileManager();
		}
		
		return _instance;
	}

	/**
	 * Displays the given path into the given ImageView.
	 * Use -1 as default Drawable Id for no default drawable
	 * 
	 * @param pathBitmap the local path of the image
	 * @param imageView
	 */
	public void displayImage(String pathBitmap, ImageView imageView)
	{
		displayImage(pathBitmap, imageView, -1);
	}

	/**
	 * Displays the given path into the given ImageView.
	 * Use a defaultDrawableId if you want to set a default drawable during the image loading.
	 * If you don't want to put a default image, use -1,
	 * 
	 * @param pathBitmap the local path of the image
	 * @param imageView
	 * @param defaultDrawableId this id represents the default drawable that will be displayed while the image is loading
	 */
	public void displayImage(String pathBitmap, ImageView imageView, int defaultDrawableId)
	{
		// The tag records which path the view currently wants; the loader checks it to drop stale
		// results for recycled views.
		imageView.setTag(pathBitmap);
		queueImage(pathBitmap, imageView, defaultDrawableId);

		if (defaultDrawableId != -1)
			imageView.setImageResource(defaultDrawableId);
	}

	private void queueImage(String url, ImageView imageView, int defaultDrawableId)
	{
		// Drops any older pending request for the same view, so each view has at most one queued
		// load.
		_imageQueue.Clean(imageView);
		ImageRef imageRef = new ImageRef(url, imageView, defaultDrawableId);
		synchronized (_imageQueue.imageRefs)
		{
			// A stack, so the most recently requested image loads first.
			_imageQueue.imageRefs.push(imageRef);
			_imageQueue.imageRefs.notifyAll();
		}

		if (_imageLoaderThread.getState() == Thread.State.NEW)
			_imageLoaderThread.start();
	}

	private Bitmap getFileBitmap(String imagePath)
	{
		Bitmap container = null;
		try
		{
			InputStream is = InputStreamFactory.getInstance().createInputStream(imagePath);
			// 2048 is passed to BitmapUtils.getOptimizedBitmap as its size limit.
			container = BitmapUtils.getOptimizedBitmap(imagePath, is, 2048);
			is.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			// Any failure yields null, and BitmapDisplayer then shows the default drawable if one
			// was given.
			container = null;
		}

		return container;
	}

	private class BitmapDisplayer implements Runnable
	{
		Bitmap bitmap;
		ImageView imageView;
		int defDrawableId;

		public BitmapDisplayer(Bitmap b, ImageView i, int defaultDrawableId)
		{
			bitmap = b;
			imageView = i;
			defDrawableId = defaultDrawableId;
		}

		public void run()
		{
			// Runs on the UI thread through View.post, since views must only be touched there.
			if (bitmap != null)
				imageView.setImageBitmap(bitmap);
			else if (defDrawableId != -1)
				imageView.setImageResource(defDrawableId);					
		}
	}

	private class ImageQueueManager implements Runnable
	{
		@Override
		public void run()
		{
			try
			{
				while (true)
				{
					// The wait sits inside a size check, and the size is checked again after
					// waking, so a spurious wakeup or an empty queue does not cause a pop.
					synchronized (_imageQueue.imageRefs)
					{
						if (_imageQueue.imageRefs.size() == 0)
							_imageQueue.imageRefs.wait();
					}

					if (_imageQueue.imageRefs.size() != 0)
					{
						ImageRef imageToLoad;
						synchronized (_imageQueue.imageRefs)
						{
							// The size is checked again under this lock, since Clean can run
							// after the earlier check and empty the stack.
							if (_imageQueue.imageRefs.size() == 0)
								continue;
							imageToLoad = _imageQueue.imageRefs.pop();
						}

						Bitmap bmp = getFileBitmap(imageToLoad.url);
						// Loading takes time, so the tag is compared afterwards: a view re-bound
						// to another path in the meantime does not get this bitmap.
						String tag = (String) imageToLoad.imageView.getTag();
						// only display if the view still waits for this image
						if (tag != null && tag.equals(imageToLoad.url))
						{
							BitmapDisplayer bmpDisplayer = new BitmapDisplayer(bmp, imageToLoad.imageView, imageToLoad.defDrawableId);
							imageToLoad.imageView.post(bmpDisplayer);
						}
					}
					if (Thread.interrupted())
						break;
				}
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	private class ImageQueue
	{
		private Stack<ImageRef> imageRefs = new Stack<ImageRef>();

		public void Clean(ImageView view)
		{
			synchronized (imageRefs)
			{
				int i = 0;
				// The index is only advanced when nothing is removed, because remove shifts the
				// later elements down.
				while (i < imageRefs.size())
				{
					ImageRef tmp = imageRefs.get(i);
					if (tmp.imageView == view){
						imageRefs.remove(i);
					}
					else{
						++i;						
					}
				}
			}
		}
	}

	private class ImageRef
	{
		public String url;
		public ImageView imageView;
		public int defDrawableId;

		public ImageRef(String u, ImageView i, int defaultDrawableId)
		{
			url = u;
			imageView = i;
			defDrawableId = defaultDrawableId;
		}
	}
}

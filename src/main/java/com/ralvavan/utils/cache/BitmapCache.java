package com.ralvavan.utils.cache;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.util.Log;

import java.lang.ref.WeakReference;

public class BitmapCache {
	
	@SuppressWarnings("unused")
	private int memClass;
	private Context _context;
	
	private static BitmapCache _instance = null;
	private LruCache<String, BitmapCacheItem> _memoryCache = null;
	private DiskLruImageCache _diskCache = null;
	private int _nearLimit;
	
	/**
	 * Private constructor
	 */
	private BitmapCache(Context context) {
		// The application context is kept so the singleton does not hold on to an activity.
		_context = context.getApplicationContext();
		memClass = ((ActivityManager) _context
				.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();

		// Use 1/6th of the available memory for this memory cache.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// Sizes are in kilobytes because sizeOf reports kilobytes; a 96 MB heap yields a 16384 KB
		// cache.
		final int cacheSize = (int) (maxMemory / 6f);
		init(cacheSize);
		// Near-limit threshold is 95% of the cache size in kilobytes; for example a 64 MB heap
		// gives 65536 KB, a cache of 10922 KB and a threshold of 10375 KB.
		_nearLimit = (int) (cacheSize*0.95);
	}
	
	/**
	 * Creates a bitmap cache with the given memory cache size.
	 */
	public BitmapCache(Context context, final int memoryCacheSize) {
		// The context is kept for initDiskCache; the near-limit threshold is 95% of the given size.
		_context = context;
		init(memoryCacheSize);
		_nearLimit = (int) (memoryCacheSize*0.95);
	}
	
	/**
	 * Obtains the instance of the BitmapCache.
	 */
	public static BitmapCache getInstance(Context context) {
		// Not synchronized; two threads calling this at once can each build an instance.
		if(_instance==null) {
			_instance = new BitmapCache(context);
		}		
		return _instance;
	}
	
	/**
	 * Internal method to init the bitmap cache
	 */
	private void init(final int cacheSize) {
		_memoryCache = new LruCache<String, BitmapCache.BitmapCacheItem>(cacheSize) {
			@SuppressLint("NewApi")
			@Override
	        protected int sizeOf(String key, BitmapCacheItem item) {
				int size = 0;
				if(item!=null && item._bmp!=null) {
					// The cache size will be measured in kilobytes rather than
					// number of items.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1){
						// Each entry weighs its pixel bytes divided by 1024, rounded down, so a
						// bitmap under 1 KB weighs zero and never counts toward the limit.
						size = item._bmp.getByteCount() / 1024;
					} else {
						// Before API 12 getByteCount is not available, so the byte count is
						// rebuilt from row bytes times height.
						size = item._bmp.getRowBytes() * item._bmp.getHeight() / 1024;
					}
				}
				return size;
	        }
			
			// The listener and the bitmap reference are only released on eviction of a live
			// bitmap; explicit removal, replacement and already recycled bitmaps leave the item
			// untouched.
			@Override
			protected void entryRemoved(boolean evicted, String key, BitmapCacheItem oldItem, BitmapCacheItem newItem) {
				// TODO we don't store a soft reference to old entries
				if(oldItem._bmp!=null && !oldItem._bmp.isRecycled() && evicted) {
					// The listener is weakly held, so it may already be collected and then gets no
					// callback.
					OnEntryRemovedListener listener = oldItem._listener.get();
					if(listener!=null) {
						Bitmap oldValue = null, newValue = null;
						if(oldItem!=null) {
							oldValue = oldItem._bmp;
						}
						if(newItem!=null) {
							newValue = newItem._bmp;
						}
						listener.onEntryRemoved(evicted, key, oldValue, newValue);
					}
					// Dropping the bitmap reference lets the evicted item stop pinning the pixels.
					oldItem._bmp = null;
					oldItem._listener.clear();
				}
			}
		};
	}

	/**
	 * Adds a bitmap to memory cache.
	 * 
	 * @param key
	 *            Unique identifier for the bitmap to store
	 * @param bm
	 *            The bitmap drawable to store
	 */
	public void put(String key, Bitmap bm) {
		put(key, bm, null);
	}
	
	/**
	 * Adds a bitmap to memory cache.
	 * 
	 * @param key
	 *            Unique identifier for the bitmap to store
	 * @param bm
	 *            The bitmap drawable to store
	 */
	public void put(String key, Bitmap bm, OnEntryRemovedListener listener) {
		// A null bitmap is ignored rather than stored, so get() can rely on _bmp being set for
		// fresh items.
		if (bm != null) {
			BitmapCacheItem item = new BitmapCacheItem();
			item._bmp = bm;
			item._listener = new WeakReference<OnEntryRemovedListener>(listener);
			_memoryCache.put(key, item);
		}
	}

	/**
	 * Method to clean and free the memory. You have to call this method if you want
	 * to be sure that the memory is free and no <code>OutOfMemory</code> could trigger
	 * anymore
	 */
	public void clear() {
		if (_memoryCache != null) {
			_memoryCache.evictAll();
		}
		// Eviction only drops references; the explicit gc asks the runtime to reclaim them now.
		System.gc();
	}
	
	/**
	 * Checks if the disk cache contains a bitmap for a specified key.
	 * 
	 * @param key
	 *            Unique identifier for the image.
	 * @return True if key exists in cache
	 */
	public boolean containsKeyDisk(String key) {
		boolean res = false;
		if(_diskCache!=null) {
			res = _diskCache.containsKey(key);
		}
		return res;
	}
	
	/**
	 * Adds value to disk cache only. Do nothing if value is null.
	 * This method needs you to call explicitly {@link #initDiskCache(String path, String uniqueName, int diskCacheSize)} at
	 * least one of you have created this BitmapCache.
	 * 
	 * @param key
	 *            Unique identifier for the image.
	 */
	public void putDisk(String key, Bitmap value) {
		if(_diskCache!=null && value!=null) {
			_diskCache.put(key, value);
		}
		
	}

	/**
	 * Retrieves the bitmap associated to the key. This method look for a bitmap in the memory cache.
	 * If the bitmap is recycled then we remove the bitmap from the cache and return <code>null</code>
	 * 
	 * @param key
	 *            Unique identifier for the bitmap to store
	 * @return The bitmap drawable if found in cache, null otherwise.
	 */
	public Bitmap get(String key) {
		Bitmap bm = null;
		BitmapCacheItem item = _memoryCache.get(key);
		if(item!=null) {
			// An item whose bitmap was recycled elsewhere is purged here so later lookups miss
			// cleanly.
			if(!item._bmp.isRecycled())
				bm = item._bmp;
			else
				remove(key); // we remove the bitmap from the cache
		}
		return bm;
	}
	
	public Bitmap get(String key, OnEntryRemovedListener listener) {
		Bitmap bm = null;
		BitmapCacheItem item = _memoryCache.get(key);
		if(item!=null) {
			if(!item._bmp.isRecycled()) {
				bm = item._bmp;
				// A listener is only attached when the previous one has been collected; a live
				// listener is never replaced.
				if(item._listener.get()==null) {
					item._listener = new WeakReference<OnEntryRemovedListener>(listener);
				}
			}else {
				remove(key); // we remove the bitmap from the cache
			}
		}
		return bm;
	}
	
	/**
	 * Removes a bitmap from the memory cache.
	 * 
	 * @param data
	 *            Unique identifier of bitmap to remove
	 */
	public Bitmap remove(String data){
		BitmapCacheItem item = _memoryCache.remove(data);
		Bitmap bmp = null;
		if(item!=null) {
			bmp = item._bmp;
		}
		return bmp;
	}

	/**
	 * Returns true if the size of the memory cache has reached
	 * <code>maxSize * 0.95</code>
	 */
	public boolean isNearLimit() {
		// Compared against the summed kilobyte weights, not the entry count.
		return _memoryCache.size() >= _nearLimit;
	}
	
	/**
	 * Returns true if the size of the memory cache has reached
	 * <code>maxSize</code>
	 */
	public boolean isNearLimit(int maxSize){
		return _memoryCache.size() >= maxSize;
	}
	
	/**
	 * Returns the 95% of the capacity of the memory cache. If the {@link #size()}
	 * exceed this value then we can consider the cache as near limit
	 */
	public int getLimit(){
		return _nearLimit;
	}
	
	/**
	 * Gets the Bitmap from the disk cache for a specified key.
	 * 
	 * @param key
	 *            Unique identifier for the bitmap to store
	 * @return The bitmap drawable if found in cache, null otherwise
	 */
	public Bitmap getDiskCache(String key){
		return _diskCache!=null?_diskCache.getBitmap(key):null;
	}
	
	/**
	 * Gets the Bitmap from the disk cache for a specified key.
	 * 
	 * @param key
	 *            Unique identifier for the bitmap to store
	 * @param bitmap
	 *            The bitmap drawable reused to decode 
	 * @return The bitmap drawable if found in cache, null otherwise
	 */
	
	public Bitmap getDiskCache(String key, Bitmap bitmap){
		Bitmap res = null;
				if(_diskCache!=null) {
					res = _diskCache.getBitmap(key, bitmap);
				}
		return res;
	}
	
	
	public void initDiskCache(String path, String uniqueName, int diskCacheSize) {
		try{
			// A failure to open the disk cache is only logged, leaving _diskCache null so all disk
			// calls quietly return nothing.
			_diskCache = new DiskLruImageCache(_context, path, uniqueName, diskCacheSize,
					Bitmap.CompressFormat.PNG, 0);
		}
		catch (Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * @return the size of the memory cache
	 */
	public long size() {
		return _memoryCache.size();
	}
	
	/**
	 * This method is used if you wan't to release the instance bitmap cache. This method does:
	 * <ul>
	 * 	<li>Close the Disk Cache used to store the images on the device</li>
	 * 	<li>Clear the memory cache and free allocated memory used to store these images</li>
	 * </ul>
	 */
	public static void releaseInstance() {
		if(_instance!=null) {
			// The disk cache is closed before the memory cache is cleared and the singleton
			// dropped, so the next getInstance starts fresh.
			if(_instance._diskCache!=null)
				_instance._diskCache.closeCache();
			_instance.clear();
			_instance = null;
		}
	}

	/**
	 * Dump Memory Cache usage status
	 */
	public void dumpStats() {
	    final float cachePercent = (float) _memoryCache.size() / _memoryCache.maxSize() * 100;
	    Log.d("BitmapCache", "Old bitmapCache size: " + _memoryCache.size() + "/" + _memoryCache.maxSize() + "(" + cachePercent + "%), "
	        + "hit: " + _memoryCache.hitCount()
	        + ", miss: " + _memoryCache.missCount()
	        + ", create: " + _memoryCache.createCount()
	        + ", put: " + _memoryCache.putCount()
	        + ", evictions: " + _memoryCache.evictionCount());
	}
	
	/**
	 * Class used internal to store a bitmap and its listener associated
	 */
	private class BitmapCacheItem {
		Bitmap _bmp;
		WeakReference<OnEntryRemovedListener> _listener;
	}

}

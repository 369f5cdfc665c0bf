package com.ralvavan.utils.cache;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Pool of spare bitmaps held through soft references so the runtime can reclaim them under memory
 * pressure.
 */
public class ReusedBitmapCache {
	
	private LinkedHashMap<String, SoftReference<Bitmap>> _cache;
	
	private ReusedBitmapCache() {
		_cache = new LinkedHashMap<String, SoftReference<Bitmap>>();
	}
	
	private static class ReusedBitmapCacheHolder{
		private static ReusedBitmapCache sInstance = new ReusedBitmapCache();
	}

	public static ReusedBitmapCache getInstance(){
		return ReusedBitmapCacheHolder.sInstance;
	}
	
	/**
	 * @param bmp
	 * Add a bitmap to reused bitmap cache
	 */
	public void add(Bitmap bmp){
		// Keys from the clock can collide within one millisecond, and the later bitmap then
		// replaces the earlier one.
		_cache.put("" + System.currentTimeMillis(), new SoftReference<Bitmap>(bmp));
	}
	
	/**
	 * @param filePath, bmp
	 * Add a bitmap to reused bitmap cache
	 */
	public void add(String filePath, Bitmap bmp){
		_cache.put(filePath, new SoftReference<Bitmap>(bmp));
	}
	
	/**
	 * Returns and removes the first live bitmap of the exact size, in insertion order, pruning
	 * reclaimed entries on the way.
	 */
	public Bitmap remove(int width, int height){
		Bitmap res = null;
		Iterator<Map.Entry<String, SoftReference<Bitmap>>> cacheIterator = _cache.entrySet().iterator();
		while (cacheIterator.hasNext()) {
			Map.Entry<String, SoftReference<Bitmap>> softBitmap = cacheIterator.next();
			Bitmap tmpBmp = softBitmap.getValue().get();
			if(tmpBmp == null){
				cacheIterator.remove();
			} else {
				if(tmpBmp.getWidth() == width && tmpBmp.getHeight() == height){
					res = tmpBmp;
					cacheIterator.remove();
					break;
				}
			}
		}
		return res;
	}
	
	/**
	 * @param filePath, width, height
	 * Remove bitmap from reused bitmap cache
	 */
	public Bitmap remove(String filePath, int width, int height){
		SoftReference<Bitmap> sftBmp = _cache.get(filePath);
		Bitmap res = null;
		if (sftBmp != null){
			res = sftBmp.get();
		}
		// The path entry is dropped even when its bitmap was already reclaimed.
		_cache.remove(filePath);
		if(res == null){
			Iterator<Map.Entry<String, SoftReference<Bitmap>>> cacheIterator = _cache.entrySet().iterator();
			while (cacheIterator.hasNext()) {
				Map.Entry<String, SoftReference<Bitmap>> softBitmap = cacheIterator.next();
				Bitmap tmpBmp = softBitmap.getValue().get();
				String tmpkey = softBitmap.getKey();
				if(tmpBmp == null){
					cacheIterator.remove();
				} else {
					// A fallback match must share the file path's extension; a path with no dot
					// has no fallback match.
					if(tmpBmp.getWidth() == width && tmpBmp.getHeight() == height && filePath.lastIndexOf(".") >= 0 && (tmpkey.endsWith(filePath.substring(filePath.lastIndexOf(".")))) ){
						res = tmpBmp;
						cacheIterator.remove();
						break;
					}
				}
			}
		}
		return res;
	}
	
	/**
	 * @param filePath
	 * Remove bitmap from reused bitmap cache
	 */
	public Bitmap remove(String filePath){
		SoftReference<Bitmap> sftBmp = _cache.get(filePath);
		Bitmap res = null;
		if (sftBmp != null){
			res = sftBmp.get();
		}
		_cache.remove(filePath);
		return res;
	}
	
	public static void releaseInstance() {
		// Clears the shared map but keeps the same instance in use.
		ReusedBitmapCache.getInstance()._cache.clear();
	}
}

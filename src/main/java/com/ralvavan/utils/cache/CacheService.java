/*
 * Holds values in a least-recently-used cache, each wrapped with the time it was put so that reads
 * can treat it as expired. get returns a fresh value and drops an expired one, and pool always
 * removes the entry but returns it only if fresh. getAll, removeKey, removeValue and clear
 * snapshot, remove or empty entries without checking expiry.
 */
package com.ralvavan.utils.cache;

import android.util.LruCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CacheService<K, T> {

	public static final int KIOSK_KIT_DEFAULT_MAX_ITEMS = 15;
	public static final long KIOSK_KIT_DEFAULT_TTL = 10 * 60 * 1000;

	private final LruCache<K, CacheObject> _lruCache;

	private long _ttl;

	public CacheService(int maxItems, long timeToLive) {
		this._ttl = timeToLive;
		// With no sizeOf override, LruCache counts entries, so maxItems caps how many keys are
		// held before the least recently used one is evicted.
		_lruCache = new LruCache<K, CacheObject>(maxItems);
	}

	public CacheService(int maxItems) {
		this(maxItems, KIOSK_KIT_DEFAULT_TTL);
	}

	public CacheService() {
		this(KIOSK_KIT_DEFAULT_MAX_ITEMS, KIOSK_KIT_DEFAULT_TTL);
	}

	public void put(K key, T value) {
		_lruCache.put(key, new CacheObject(value));
	}

	public T get(K key) {
		CacheObject cacheObject = _lruCache.get(key);
		T t = null;
		if (cacheObject != null) {
			long now = System.currentTimeMillis();
			// The timestamp is set only on put, so reads never extend an entry's life. With the
			// default TTL of 600000 and a put at time 0, a read at 600000 still returns the value,
			// while one at 600001 removes the entry and returns null.
			if ((_ttl > 0) && (now > cacheObject._lastAccessed + _ttl)) {
				_lruCache.remove(key);
			} else {
				t = cacheObject._value;
			}
		}
		return t;
	}

	public T pool(K key){	
	
		CacheObject cacheObject = _lruCache.get(key);
		T t = null;
		if (cacheObject != null) {
			long now = System.currentTimeMillis();
			//always remove the item
			_lruCache.remove(key);
			// As in get, a TTL of zero or less disables expiry, so such entries are always returned
			// here.
			if ((_ttl > 0) && (now > cacheObject._lastAccessed + _ttl)) {
				//this object is too old
				//do nothing
			} else {
				//this object is already removed
				//update the value to return it
				t = cacheObject._value;
			}
		}
		return t;
	}
	
	public Map<K, T> getAll() {
		Map<K, T> result = new HashMap<K, T>();
		for (Map.Entry<K, CacheObject> entry : _lruCache.snapshot().entrySet()) {
			result.put(entry.getKey(), entry.getValue()._value);
		}
		return result;
	}
	
	public T removeKey(K key) {
		return _lruCache.remove(key)._value;
	}

	public boolean removeValue(T value) {
		Map<K, CacheObject> map = _lruCache.snapshot();
		List<K> keysToRemove = new ArrayList<K>();
		for (Map.Entry<K, CacheObject> currentEntry : map.entrySet()) {
			// Matching uses the stored value's equals, and every key holding an equal value is
			// removed, not just the first.
			if (currentEntry.getValue()._value.equals(value)) {
				keysToRemove.add(currentEntry.getKey());
			}
		}
		if (!keysToRemove.isEmpty()) {
			for (K currentKey : keysToRemove) {
				_lruCache.remove(currentKey);
			}
			return true;
		}
		return false;
	}

	public void clear() {
		_lruCache.evictAll();
	}

	public int size() {
		return _lruCache.size();
	}

	protected class CacheObject {

		protected T _value;
		protected long _lastAccessed = System.currentTimeMillis();

		// create a Cacheable object
		protected CacheObject(T value) {
			_value = value;
		}
	}
}

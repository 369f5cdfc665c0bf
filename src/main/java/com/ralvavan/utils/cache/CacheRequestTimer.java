/*
 * Records when each key was last added so callers can ask whether the key is still within its time
 * to live. Keys are wrapped in CacheRequestObject entries held in a copy-on-write set. add inserts
 * a wrapper or refreshes its timestamp, isUpToDate compares that timestamp with the TTL, and
 * remove and clear drop entries, each inside a block synchronized on the set.
 */
package com.ralvavan.utils.cache;

import com.ralvavan.dp.connection.request.CacheRequest;

import java.util.concurrent.CopyOnWriteArraySet;

public class CacheRequestTimer<K> {

	public static long KIOSK_KIT_CACHE_REQUEST_DEFAULT_TTL = CacheRequest.CACHE_DEFAULT_TTL;

	private final CopyOnWriteArraySet<CacheRequestObject> _cacheRequestTimer;
	/**
	 * A negative value means no TTL was given, so getTimeToLive falls back to the shared static
	 * default.
	 */
	private long _ttl = -1;

	public CacheRequestTimer() {
		_cacheRequestTimer = new CopyOnWriteArraySet<CacheRequestObject>();
	}

	public CacheRequestTimer(long timeToLive) {
		_ttl = timeToLive;
		_cacheRequestTimer = new CopyOnWriteArraySet<CacheRequestObject>();
	}


	public void add(K key) {
		synchronized (_cacheRequestTimer) {

			CacheRequestObject foundRequest = null;
			for (CacheRequestObject request : _cacheRequestTimer) {
				if (request.equals(key)) {
					foundRequest = request;
					break;
				}
			}
			if (foundRequest != null) {
				foundRequest._lastAccessed = System.currentTimeMillis();
			} else {
				_cacheRequestTimer.add(new CacheRequestObject(key));
			}
		}
	}

	public boolean isUpToDate(K key) {
		synchronized (_cacheRequestTimer) {

			CacheRequestObject foundRequest = null;
			for (CacheRequestObject request : _cacheRequestTimer) {
				if (request.equals(key)) {
					foundRequest = request;
					break;
				}
			}
			if (foundRequest != null) {
				long now = System.currentTimeMillis();
				// A key is fresh only strictly before expiry: with a TTL of 5000 and a timestamp
				// of 1000, a check at 5999 is true and one at 6000 is false.
				if (now < foundRequest._lastAccessed + getTimeToLive()) {
					return true;
				}
			}
			return false;
		}
	}

	private long getTimeToLive() {
		if (_ttl >= 0) {
			return _ttl;
		} else {
			return KIOSK_KIT_CACHE_REQUEST_DEFAULT_TTL;
		}
	}

	public void remove(K key) {
		synchronized (_cacheRequestTimer) {
			// the set holds wrappers, so look up the wrapper of this key
			for (CacheRequestObject request : _cacheRequestTimer) {
				if (request.equals(key)) {
					_cacheRequestTimer.remove(request);
					break;
				}
			}
		}
	}

	public void clear() {
		synchronized (_cacheRequestTimer) {
			_cacheRequestTimer.clear();
		}
	}

	protected class CacheRequestObject {

		protected K _value;
		protected long _lastAccessed = System.currentTimeMillis();

		// create a Cacheable object
		protected CacheRequestObject(K value) {
			_value = value;
		}

		public boolean equals(Object o) {
			return o == this || _value.equals(o);
		}
	}
}

/*
 * Volley request base that lets one request answer first from the cache and then from the network,
 * telling its listener through flag bits which source each delivery came from. Volley's dispatcher
 * markers drive the _fromCache state read during parsing. setupWithFlags turns the caller's flags
 * into TTLs and rewrites the stored entry's expiry before the request runs. Results and network
 * errors are wrapped in ResponseWrapper and VolleyErrorWrapper so deliverResponse and deliverError
 * can compute the flags. Subclasses parse the body and call getWrappedResponse or
 * parseIgnoreCacheHeaders.
 */
package com.ralvavan.dp.connection.request;

import android.text.TextUtils;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.volley.CustomDiskBasedCache;

import java.util.Map;

public abstract class CacheRequest<T> extends Request<CacheRequest.ResponseWrapper<T>>
{
    /**
     * Durations in milliseconds: MONTH_TTL is 30 days and YEAR_TTL is 365 days, and both need long
     * literals.
     */
    public static final long MINUTE_TTL = 60000;
    public static final long HOUR_TTL = 3600000;
    public static final long DAY_TTL = 86400000;
    public static final long WEEK_TTL = 604800000;
    public static final long MONTH_TTL = 2592000000l;
    public static final long YEAR_TTL = 31536000000l;

    /**
     * Ten minutes (3600000 / 6 = 600000 ms). It is mutable and copied into each request's TTL
     * fields at construction, so changing it affects only requests created afterward.
     */
    public static long CACHE_DEFAULT_TTL = HOUR_TTL / 6;

    // ===========================================================
    // Constants
    // ===========================================================
    
    protected static final String PROTOCOL_CHARSET = "utf-8";
    
    // ===========================================================
    // Fields
    // ===========================================================
    
    protected long _ttl = CACHE_DEFAULT_TTL;
    /**
     * _ttl is the hard expiry, after which Volley stops serving the entry. _softTtl is the age
     * after which a cached answer also triggers a network refresh. _baseTtl is the value
     * setupWithFlags copies into them.
     */
    protected long _softTtl = CACHE_DEFAULT_TTL;
    protected long _baseTtl = CACHE_DEFAULT_TTL;
    /**
     * True between Volley's "cache-hit" and "cache-hit-parsed" markers, that is, while a cached
     * body is being parsed; see addMarker.
     */
    protected boolean _fromCache = false;

    private String _cacheKey;
    /**
     * When false, the request is canceled as soon as a network dispatcher takes it, so only the
     * cache can answer.
     */
    private boolean _shouldRequestWebservice = true;
    private boolean _useHeadersCacheControl = false;

    // ===========================================================
    // Callbacks
    // ===========================================================

    private Listener<T> _listener;
    private ErrorListener _errorListener;

    // ===========================================================
    // Constructors
    // ===========================================================

    public CacheRequest(int method, String url, Listener<T> listener, ErrorListener errorListener)
    {
        super(method, url, null);
        _listener = listener;
        _errorListener = errorListener;
    }

    // ===========================================================
    // Getters & Setters
    // ===========================================================

    public long getTimeToLive()
    {
        return _ttl;
    }

    /**
     * Set the global TTL in milliseconds.
     *
     * @param ttl TTL in milliseconds.
     */
    public void setTimeToLive(long ttl)
    {
        _ttl = ttl;
    }

    public long getSoftTimeToLive()
    {
        return _softTtl;
    }

    /**
     * Set the TTL in milliseconds after which we want to request the webservice.
     *
     * @param softTtl TTL in milliseconds.
     */
    public void setSoftTimeToLive(long softTtl)
    {
        _softTtl = softTtl;
    }

    public long getBaseTimeToLive()
    {
        return _baseTtl;
    }

    /**
     * Set the base TTL in milliseconds.
     *
     * @param baseTtl TTL in milliseconds.
     */
    public void setBaseTimeToLive(long baseTtl)
    {
        _baseTtl = baseTtl;
    }

    public void setCacheKey(String cacheKey)
    {
        _cacheKey = cacheKey;
    }

    @Override
    public String getCacheKey()
    {
        // A null or empty custom key falls back to the URL. Subclasses extend the URL with the
        // built query string, so the key changes once buildData has run.
        return TextUtils.isEmpty(_cacheKey) ? getUrl() : _cacheKey;
    }

    public void setShouldRequestWebservice(boolean shouldRequestWebservice)
    {
        _shouldRequestWebservice = shouldRequestWebservice;
    }

    public boolean shouldRequestWebservice()
    {
        return _shouldRequestWebservice;
    }

    public void setUseHeadersCacheControl(boolean useHeadersCacheControl)
    {
        _useHeadersCacheControl = useHeadersCacheControl;
    }

    public boolean useHeadersCacheControl()
    {
        return _useHeadersCacheControl;
    }

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @Override
    public void deliverResponse(ResponseWrapper<T> response)
    {
        // FLAG_MORE_CALLS tells the listener that a network delivery may follow. It is set when
        // the cached answer has no entry, or when the entry's soft TTL has passed and the
        // webservice is allowed.
        int flags = 0;
        if (response.fromCache) {
            flags |= Callback.FLAG_CACHE;
            if(response.cacheEntry == null) {
                flags |= Callback.FLAG_MORE_CALLS;
            } else if(response.cacheEntry.refreshNeeded() && shouldRequestWebservice()) {
                flags |= Callback.FLAG_MORE_CALLS;
            }
        } else {
            flags |= Callback.FLAG_WEBSERVICE;
        }

        _listener.onResponse(flags, response.result);
    }

    @Override
    public void deliverError(VolleyError error)
    {
        // Errors from parseNetworkError arrive wrapped with flags. Other errors, such as the
        // Response.error results of parsing, are delivered with flags 0.
        if(error instanceof VolleyErrorWrapper)
        {
            VolleyErrorWrapper wrapper = (VolleyErrorWrapper) error;
            deliverError(wrapper.error, wrapper.flags);
        }
        else
        {
            deliverError(error, 0);
        }
    }

    protected void deliverError(VolleyError error, int flags)
    {
        _errorListener.onErrorResponse(flags, error);
    }
    
    // ===========================================================
    // Methods
    // ===========================================================

    protected Cache.Entry parseIgnoreCacheHeaders(NetworkResponse response) {
        // Expiry ignores Cache-Control: serverDate is the local time, soft expiry is now plus the
        // soft TTL, and hard expiry is now plus the TTL. With now = 1,000,000 and both TTLs at the
        // 600,000 default, softTtl and ttl are both 1,600,000. Only the ETag header is kept for
        // revalidation.
        long now = System.currentTimeMillis();
        Map<String, String> headers = response.headers;
        long serverDate = now;
        long softExpire = 0;
        long ttl = 0;
        String serverEtag = null;

        serverEtag = headers.get("ETag");

        softExpire = now + getSoftTimeToLive();

        ttl = now + getTimeToLive();

        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.etag = serverEtag;
        entry.softTtl = softExpire;
        entry.ttl = ttl;
        entry.responseHeaders = headers;
        entry.serverDate = serverDate;

        return entry;
    }

    @Override
    public void addMarker(String tag)
    {
        super.addMarker(tag);
        // Volley adds "cache-hit" before parsing a cached body and "cache-hit-parsed" right after,
        // so _fromCache is true only during that parse and getWrappedResponse captures it there.
        // Volley adds "network-queue-take" when its network dispatcher takes the request, which is
        // where a cache-only request is stopped.
        if(tag.equals("cache-hit"))
        {
            _fromCache = true;
        }
        else if(tag.equals("cache-hit-parsed"))
        {
            _fromCache = false;
        }
        else if(tag.equals("network-queue-take") && !_shouldRequestWebservice)
        {
            cancel();
        }
    }

    public void setupWithFlags(int flags, Cache cache)
    {
        if(!useHeadersCacheControl()) // The flags are only useful if the Cache-Control headers should be ignored
        {
            // Each bit is read on its own: FLAG_WEBSERVICE allows the network, FLAG_CACHE enables
            // caching, and the two option bits choose a short hard expiry or an immediate refresh.
            boolean shouldRequestWebservice = (flags & Callback.FLAG_WEBSERVICE) > 0;
            boolean shouldCache = (flags & Callback.FLAG_CACHE) > 0;
            boolean ignoreOutdated = (flags & Callback.FLAG_OPTION_IGNORE_OUTDATED_CACHE) > 0;
            boolean forceWebservice = (flags & Callback.FLAG_OPTION_FORCE_WEBSERVICE) > 0;

            setShouldRequestWebservice(shouldRequestWebservice);

            setShouldCache(shouldCache);
            if(shouldCache && cache != null)
            {
                // Ignoring outdated cache makes the hard TTL equal to the base TTL, so stale
                // entries are dropped. Otherwise entries live a year, and only the soft TTL, which
                // is always the base TTL, asks for a refresh.
                if(ignoreOutdated)
                {
                    setTimeToLive(getBaseTimeToLive());
                }
                else
                {
                    setTimeToLive(YEAR_TTL);
                }
                setSoftTimeToLive(getBaseTimeToLive());

                Cache.Entry entry = null;
                long entrySize = 0;

                //Compatibility with CustomDiskBasedCache, read only the header
                if(cache instanceof CustomDiskBasedCache)
                {
                    // Reads only the stored header: the resulting entry has no data, and its size
                    // is kept so the header can be rewritten without touching the body.
                    CustomDiskBasedCache.CacheHeader headerFromCache = ((CustomDiskBasedCache)cache).getHeader(getCacheKey());

                    if(headerFromCache != null)
                    {
                        entry = headerFromCache.toCacheEntry(null);
                        entrySize = headerFromCache.size;
                    }
                }
                else
                {
                    entry = cache.get(getCacheKey());
                }

                if(entry != null)
                {
                    boolean shouldUpdateCacheEntry = false;

                    if(forceWebservice && System.currentTimeMillis() < entry.softTtl)
                    {
                        // Zeroing the soft expiry of a still-fresh entry makes Volley treat it as
                        // needing a refresh, so the cached answer is delivered and the network is
                        // also called.
                        entry.softTtl = 0;
                        shouldUpdateCacheEntry = true;
                    }

                    //If cache is not ignored but the cache entry is in outdated mode (ttl = serverDate + CACHE_DEFAULT_TTL)
                    if(!ignoreOutdated && entry.ttl != entry.serverDate + YEAR_TTL)
                    {
                        // Entries saved by parseIgnoreCacheHeaders have serverDate equal to their
                        // save time, so this targets a year from then; serverDate 1,000,000 gives
                        // ttl 31,537,000,000.
                        entry.ttl = entry.serverDate + YEAR_TTL;
                        shouldUpdateCacheEntry = true;
                    }
                    //If we want to ignore outdated but the ttl is superior to ttl set (CACHE_DEFAULT_TTL)
                    else if(ignoreOutdated && entry.ttl == entry.serverDate + YEAR_TTL)
                    {
                        // Shortens the year-long expiry to CACHE_DEFAULT_TTL rather than the base
                        // TTL; entries with any other expiry are left unchanged.
                        entry.ttl = entry.serverDate + CACHE_DEFAULT_TTL;
                        shouldUpdateCacheEntry = true;
                    }

                    //Update cache entry only if needed
                    if(shouldUpdateCacheEntry)
                    {
                        //Compatibility with CustomDiskBasedCache, write only the header
                        if(cache instanceof CustomDiskBasedCache)
                        {
                            // Rewrites only the header, reusing the size read above.
                            CustomDiskBasedCache.CacheHeader cacheHeader = new CustomDiskBasedCache.CacheHeader(getCacheKey(), entry, entrySize);
                            ((CustomDiskBasedCache) cache).putHeader(getCacheKey(), cacheHeader);
                        }
                        else
                        {
                            cache.put(getCacheKey(), entry);
                        }
                    }
                }
            }
        }
    }

    public Response<ResponseWrapper<T>> getWrappedResponse(T result, Cache.Entry cacheEntry)
    {
        ResponseWrapper<T> wrapper = new ResponseWrapper<T>(result, cacheEntry, _fromCache);
        // Response.success with this entry lets Volley store it when shouldCache is on; the
        // wrapper also records whether the result was parsed from the cache.
        return Response.success(wrapper, cacheEntry);
    }

    /**
     * Wrap error to add Response flags
     */
    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        VolleyError superError = super.parseNetworkError(volleyError);
        // Flags are 1 for an error raised while _fromCache is set and 2 otherwise; the wrapper
        // carries them to deliverError.
        int flags = _fromCache ? 1 : 2;
        return new VolleyErrorWrapper(superError, flags);
    }

    // ===========================================================
    // Inner and Anonymous Classes
    // ===========================================================

    public interface Listener<T>
    {
        void onResponse(int flags, T response);
    }

    public interface ErrorListener
    {
        void onErrorResponse(int flags, VolleyError error);
    }

    /**
     * Carries the flags from parseNetworkError to deliverError; only the inner error reaches the
     * listener.
     */
    private static class VolleyErrorWrapper extends VolleyError
    {
        public final VolleyError error;
        public final int flags;

        public VolleyErrorWrapper(VolleyError error, int flags)
        {
            this.error = error;
            this.flags = flags;
        }
    }

    /**
     * The parsed result together with its cache entry and source, which deliverResponse uses to
     * compute its flags.
     */
    static class ResponseWrapper<T> {
        public final T result;
        public final Cache.Entry cacheEntry;
        public final boolean fromCache;

        ResponseWrapper(T result, Cache.Entry cacheEntry, boolean fromCache) {
            this.result = result;
            this.cacheEntry = cacheEntry;
            this.fromCache = fromCache;
        }
    }
}

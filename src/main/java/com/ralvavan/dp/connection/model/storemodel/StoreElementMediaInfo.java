package com.ralvavan.dp.connection.model.storemodel;

import android.content.Context;

import com.ralvavan.utils.CollectionsUtils;

import java.util.Map;

/**
 * Banner element with active and cache flags, both false by default.
 */
public class StoreElementMediaInfo extends StoreElementBannerInfo
{

    protected boolean _active;

    private boolean _cache;

    /**
     * @return the cache state
     */
    public boolean isCache()
    {
        return _cache;
    }

    /**
     * @param cache
     *            the cache to set
     */
    public void setCache(boolean cache)
    {
        this._cache = cache;
    }

    /**
     * @return the active state
     */
    public boolean isActive()
    {
        return _active;
    }

    /**
     * @param active
     *            the active state to set
     */
    public void setActive(boolean active)
    {
        this._active = active;
    }

    /**
     * Runs after the banner parsing, so _active is set before any subclass constructor body runs.
     */
    public StoreElementMediaInfo(Context context, Map<String, Object> map)
    {
        super(context, map);
        if (map != null)
        {
            _active = CollectionsUtils.optBooleanFromMap(map, "active", false);
            _cache = CollectionsUtils.optBooleanFromMap(map, "cache", false);
        }
    }
}

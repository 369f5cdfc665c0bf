/*
 * Media store element for video that adds a public-provider flag, looping, autoplay and resizing.
 * The media constructor runs first, so the active flag it parses decides whether looping and
 * autoplay come from the map or are forced on.
 */
package com.ralvavan.dp.connection.model.storemodel;

import android.content.Context;

import com.ralvavan.utils.CollectionsUtils;

import java.util.Map;

public class StoreElementVideoInfo extends StoreElementMediaInfo
{

    private boolean _isProviderPublic;
    
    private boolean _loop;
    
    private boolean _autoplay;
    
    private boolean _resizable;

    /**
     * @return the isProviderPublic
     */
    public boolean isProviderPublic()
    {
        return _isProviderPublic;
    }

    public boolean isResizable()
    {
        return _resizable;
    }

    public void setResizable(boolean resizable)
    {
        this._resizable = resizable;
    }
    
    public boolean isLoop()
    {
        return _loop;
    }

    public void setLoop(boolean loop)
    {
        this._loop = loop;
    }
    
    public boolean isAutoplay()
    {
        return _autoplay;
    }

    public void setAutoplay(boolean autoplay)
    {
        this._autoplay = autoplay;
    }

    /**
     * @param isProviderPublic
     *            the isProviderPublic to set
     */
    public void setProviderPublic(boolean isProviderPublic)
    {
        this._isProviderPublic = isProviderPublic;
    }

    public StoreElementVideoInfo(Context context, Map<String, Object> map)
    {
        super(context, map);
        // A null map leaves all four flags false.
        if (map != null)
        {
            _isProviderPublic = CollectionsUtils.optBooleanFromMap(map, "publicProvider", false);
            
            // Inactive video ignores the map. With active false and loop false, loop and autoplay
            // still come out true; with active true and neither key present, both are false.
            if(!_active)
            {
                this._loop = true;
                this._autoplay = true;
            }else
            {
                this._loop = CollectionsUtils.optBooleanFromMap(map, "loop", false);
                this._autoplay = CollectionsUtils.optBooleanFromMap(map, "autoplay", false);
            }
            
            _resizable =  CollectionsUtils.optBooleanFromMap(map, "resizable", false);
        }
    }
}

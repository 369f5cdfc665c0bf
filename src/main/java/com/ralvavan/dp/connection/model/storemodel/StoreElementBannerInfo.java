/*
 * Store element parsed from a map that adds parallax data: a flag, a list of element ids with
 * their string form, and an HTML string. The base constructor reads the shared fields first. This
 * constructor then reads the nested parallaxedElement map and fills missing parallax values with
 * empties.
 */
package com.ralvavan.dp.connection.model.storemodel;

import android.content.Context;

import com.ralvavan.utils.CollectionsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreElementBannerInfo extends StoreElementInfo
{
    private boolean _hasParallax;

    private List<String> _parallaxedElementIds;

    private String _parallaxedElementIdsString;

    private String _parallaxedElementHtml;

    public StoreElementBannerInfo(Context context, Map<String, Object> map)
    {
        super(context, map);
        // With a null map every parallax field keeps its Java default: the flag is false and the
        // list and strings are null.
        if (map != null)
        {
            _hasParallax = CollectionsUtils.optBooleanFromMap(map, "hasParallax", false);
            Map<String, Object> parallaxedElement = CollectionsUtils.optHashMapFromMap(map, "parallaxedElement", new HashMap<String, Object>());
            // Any non-empty nested map turns parallax on below, even when its type is neither
            // image nor text/html, and this overrides a top-level hasParallax of false.
            if (!parallaxedElement.isEmpty())
            {
                String type = CollectionsUtils.optStringFromMap(parallaxedElement, "type", "");
                if (type.equals("image"))
                {
                    _parallaxedElementIds = CollectionsUtils.optStringListFromMap(parallaxedElement, "value", new ArrayList<String>());
                    // Reads the same value key again, this time as a string, beside the list form
                    // above.
                    _parallaxedElementIdsString = CollectionsUtils.optStringFromMap(parallaxedElement, "value", "");
                }
                if (type.equals("text/html"))
                {
                    _parallaxedElementHtml = CollectionsUtils.optStringFromMap(parallaxedElement, "value", "");
                }
                _hasParallax = true;
            }
            // A non-image element leaves the ids null here. For example, type text/html with value
            // <p>x</p> gives html <p>x</p>, an empty id list, an empty ids string, and hasParallax
            // true.
            if (_parallaxedElementIds == null)
            {
                _parallaxedElementIds = new ArrayList<String>();
                _parallaxedElementIdsString = "";
            }

            if (_parallaxedElementHtml == null)
            {
                _parallaxedElementHtml = "";
            }
        }
    }

    public boolean hasParallax()
    {
        return _hasParallax;
    }

    public void setHasParallax(boolean parallax)
    {
        this._hasParallax = parallax;
    }

    public List<String> getParallaxedElementIds()
    {
        return _parallaxedElementIds;
    }

    public void setParallaxedElementIds(List<String> parallaxedElementIds)
    {
        this._parallaxedElementIds = parallaxedElementIds;
    }

    public String getParallaxedElementHtml()
    {
        return _parallaxedElementHtml;
    }

    public void setParallaxedElementHtml(String parallaxedElementlink)
    {
        this._parallaxedElementHtml = parallaxedElementlink;
    }

    public String getParallaxedElementIdsString()
    {
        return _parallaxedElementIdsString;
    }

    public void setParallaxedElementIdsString(String parallaxedElementIdsString)
    {
        this._parallaxedElementIdsString = parallaxedElementIdsString;
    }
}

/*
 * Abstract store element that holds child elements and renders as Container. The children are not
 * read from the map; they stay null until setElementInfos is called.
 */
package com.ralvavan.dp.connection.model.storemodel;

import android.content.Context;

import java.util.List;
import java.util.Map;

public abstract class StoreElementContainerInfo extends StoreElementInfo
{
    protected List<StoreElementInfo> _elementInfos;

    public StoreElementContainerInfo(Context context, Map<String, Object> map)
    {
        super(context, map);
        if (map != null)
        {
            // Overrides the render that the base constructor parsed, but only for a non-null map.
            _render = StoreElementRender.Container;
        }
    }

    public List<StoreElementInfo> getElementInfos()
    {
        return _elementInfos;
    }

    public void setElementInfos(List<StoreElementInfo> elementInfos)
    {
        _elementInfos = elementInfos;
    }
}

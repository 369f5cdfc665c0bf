/*
 * Store element that adds no fields and always renders as Pager, set after the base constructor,
 * even for a null map.
 */
package com.ralvavan.dp.connection.model.storemodel;

import android.content.Context;

import java.util.Map;

public class StoreElementPagerInfo extends StoreElementInfo
{
    public StoreElementPagerInfo(Context context, Map<String, Object> map)
    {
        super(context, map);
        _render = StoreElementRender.Pager;
    }
}

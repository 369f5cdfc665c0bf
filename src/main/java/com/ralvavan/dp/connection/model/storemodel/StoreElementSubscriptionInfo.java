/*
 * Container store element that adds a flag to hide subscriptions, false by default. The child list
 * and the Container render come from the parent.
 */
package com.ralvavan.dp.connection.model.storemodel;

import android.content.Context;

import com.ralvavan.utils.CollectionsUtils;

import java.util.Map;

public class StoreElementSubscriptionInfo extends StoreElementContainerInfo
{
    private boolean _hideSubscription;

    public StoreElementSubscriptionInfo(Context context, Map<String, Object> map)
    {
        super(context, map);
        if (map != null)
        {
            // The map key is hideSubscribed, which differs from the field's name.
            _hideSubscription = CollectionsUtils.optBooleanFromMap(map, "hideSubscribed", false);
        }
    }

    public boolean hideSubscription()
    {
        return _hideSubscription;
    }

    public void setHideSubscription(boolean hasSeeAllButton)
    {
        this._hideSubscription = hasSeeAllButton;
    }

}

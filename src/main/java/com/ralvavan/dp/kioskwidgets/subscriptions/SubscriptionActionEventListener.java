package com.ralvavan.dp.kioskwidgets.subscriptions;

import com.ralvavan.dp.kioskkit.model.Product;

/**
 * This interface listen on an action event (for example a click)
 */
public interface SubscriptionActionEventListener
{
    /**
     * 
     *  Gets called when a user has made a subscription selection.
     *  
     */
	@Deprecated
    public void onSubscriptionSelected(final Product product);
}

/*
 * Deprecated callback that delivers FeaturedItem entries and a ConnectionError; the compiler warns
 * wherever this type is used.
 */
package com.ralvavan.dp.connection.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.FeaturedItem;

import java.util.List;

@Deprecated
public interface OnConnectionHelperFeaturedItemsListener
{
	void onGetFeaturedItems(List<FeaturedItem> featuredItems, ConnectionError connectionError);
}

/*
 * Single callback returning untyped search results, the filter used, and a connection error.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;

import java.util.List;

public interface KioskKitSearchListener
{
	void onEntitiesWithSearchTermRetrieved(List<?> entities, String filter, ConnectionError error);
}

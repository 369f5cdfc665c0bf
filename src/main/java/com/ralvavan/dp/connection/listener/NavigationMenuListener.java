/*
 * Callback that receives navigation menu items, typed loosely as List<?>, plus a ConnectionError.
 */
package com.ralvavan.dp.connection.listener;

import com.ralvavan.dp.connection.error.ConnectionError;

import java.util.List;

public interface NavigationMenuListener
{
	void onNavigationMenuRetrieved(List<?> menuItems, ConnectionError connectionError);
}

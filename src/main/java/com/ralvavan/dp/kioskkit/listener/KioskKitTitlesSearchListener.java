/*
 * Single callback returning titles matched by a search, the filter string, and a connection error.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Title;

import java.util.List;

public interface KioskKitTitlesSearchListener
{
	void onTitlesWithSearchTermRetrieved(List<Title> titles, String filter, ConnectionError error);
}

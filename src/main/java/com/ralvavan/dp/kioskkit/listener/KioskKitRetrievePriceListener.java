/*
 * Single callback delivering retrieved item price data together with a connection error value.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.store.inapp.model.ItemData;

import java.util.List;

public interface KioskKitRetrievePriceListener {
	
	void onPricesRetrieved(List<ItemData> itemsDatas, ConnectionError connectionError);

}

/*
 * Single callback that delivers a URL string once it has been built.
 */
package com.ralvavan.dp.connection.listener;

public interface URLBuilderListener
{
	void onURLBuilt(String url);
}

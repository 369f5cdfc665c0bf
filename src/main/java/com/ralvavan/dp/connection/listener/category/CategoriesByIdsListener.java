/*
 * Callback that delivers CategoryInfo entries fetched for a set of ids, with the request's
 * ConnectionError.
 */
package com.ralvavan.dp.connection.listener.category;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.CategoryInfo;

import java.util.List;

public interface CategoriesByIdsListener
{
	void onCategoriesByIdsFinished(List<CategoryInfo> categoriesInfo, ConnectionError connectionError);
}

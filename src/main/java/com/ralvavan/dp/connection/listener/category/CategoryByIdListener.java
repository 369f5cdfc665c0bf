/*
 * Callback that delivers one CategoryInfo looked up by id, together with the request's
 * ConnectionError.
 */
package com.ralvavan.dp.connection.listener.category;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.CategoryInfo;

public interface CategoryByIdListener
{

	void onCategoryByIdFinished(CategoryInfo categoryInfo, ConnectionError connectionError);
}

package com.ralvavan.dp.connection.listener.category;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.CategoryInfo;

public interface CategoryByIdListener
{

	/**
	 * The parameter is named categoriesInfo but holds a single CategoryInfo.
	 */
	void onCategoryByIdFinished(CategoryInfo categoriesInfo, ConnectionError connectionError);
}

/*
 * Callbacks for category content that return issues, titles or subcategories, each with the
 * caller's custom data map and a ConnectionError.
 */
package com.ralvavan.dp.connection.listener.category;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.CategoryInfo;
import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.dp.connection.model.TitleInfo;

import java.util.HashMap;
import java.util.List;

public interface CategoryContentListener
{
	/**
	 * Issue and title results also list the subcategories found inside the category; these
	 * signatures match ItemsForCategoryListener, so one method can serve both.
	 */
	void onIssuesForCategoryFinished(List<IssueInfo> issuesInfo, List<CategoryInfo> categoriesInCategory, HashMap<String, Object> customDatas,
			ConnectionError connectionError);

	void onTitlesForCategoryFinished(List<TitleInfo> titlesInfo, List<CategoryInfo> categoriesInCategory, HashMap<String, Object> customDatas,
			ConnectionError connectionError);

	void onSubcategoriesForCategoryFinished(List<CategoryInfo> categoriesInfo, HashMap<String, Object> customDatas, ConnectionError connectionError);
}

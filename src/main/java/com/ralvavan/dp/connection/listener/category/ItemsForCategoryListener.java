/*
 * Callbacks for loading a category's titles, issues or subcategories, plus separate signals for
 * errors and empty results.
 */
package com.ralvavan.dp.connection.listener.category;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.CategoryInfo;
import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.dp.connection.model.TitleInfo;

import java.util.HashMap;
import java.util.List;

public interface ItemsForCategoryListener
{

	/**
	 * These three signatures match CategoryContentListener exactly, so a class implementing both
	 * interfaces needs only one method for each.
	 */
	void onTitlesForCategoryFinished(List<TitleInfo> titlesInfo, List<CategoryInfo> categoriesInCategory, HashMap<String, Object> customDatas,
			ConnectionError connectionError);

	void onIssuesForCategoryFinished(List<IssueInfo> issuesInfo, List<CategoryInfo> categoriesInCategory, HashMap<String, Object> customDatas,
			ConnectionError connectionError);
	void onSubcategoriesForCategoryFinished(List<CategoryInfo> categoriesInfo, HashMap<String, Object> customDatas, ConnectionError connectionError);

    /**
     * onError carries no custom data map, while onNoItems hands it back along with a
     * ConnectionError.
     */
    void onError(ConnectionError connectionError);
    void onNoItems(HashMap<String, Object> customDatas, ConnectionError connectionError);
}

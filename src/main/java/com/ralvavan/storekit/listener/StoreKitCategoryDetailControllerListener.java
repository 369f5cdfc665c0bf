/*
 * Callback for a category detail load, with one method per result: the category itself, its
 * subcategories along with their parent, and its issues and titles along with their category. Each
 * method also receives the connection error of its request.
 */
package com.ralvavan.storekit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

import java.util.List;

public interface StoreKitCategoryDetailControllerListener {

    void categoryLoaded(Category category, ConnectionError error);

    void categorySubCategoriesLoaded(List<Category> categories , Category categoriesParent, ConnectionError error);

    void categoryIssuesLoaded(List<IssueKiosk> issues, Category category, ConnectionError error);

    void categoryTitlesLoaded(List<Title> titles, Category category, ConnectionError error);
}

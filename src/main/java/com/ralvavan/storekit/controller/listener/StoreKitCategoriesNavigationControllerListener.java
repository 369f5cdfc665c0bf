/*
 * Callbacks for category navigation: each result comes with a ConnectionError, and subcategory
 * results also carry a rootCategoryId.
 */
package com.ralvavan.storekit.controller.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;

import java.util.List;

public interface StoreKitCategoriesNavigationControllerListener {
    public void onSubcategoriesGot(List<Category> listSubcategories, String rootCategoryId, ConnectionError error);

    public void onCategoryGot(Category category, ConnectionError error);
}

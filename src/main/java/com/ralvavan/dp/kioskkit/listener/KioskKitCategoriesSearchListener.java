/*
 * Receives the categories found for a search term, with the term passed back and a
 * ConnectionError.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;

import java.util.List;

public interface KioskKitCategoriesSearchListener {
    void onCategoriesWithSearchTermRetrieved(List<Category> categories, String searchTerm,ConnectionError err);
}

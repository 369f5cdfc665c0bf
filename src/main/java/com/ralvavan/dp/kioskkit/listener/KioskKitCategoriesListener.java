/*
 * Callbacks for category requests. Four kinds of request each pair a Got method with a Persisted
 * method taking the same arguments, and the title, issue and subcategory kinds also carry a
 * completeID string. Every method receives a ConnectionError.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;

import java.util.HashMap;
import java.util.List;

public interface KioskKitCategoriesListener {
    void onRequestCategoriesPersisted(List<Category> categories, ConnectionError err);
    void onRequestCategoriesGot(List<Category> categories, ConnectionError err);
    void onRequestTitlesAndCategoriesPersisted(String completeID, List<Title> titles, List<Category> categories, ConnectionError err);
    void onRequestTitlesAndCategoriesGot(String completeID, List<Title> titles, List<Category> categories, ConnectionError err);
    void onRequestIssuesAndCategoriesPersisted(String completeID, List<Issue> issues, List<Category> categories, ConnectionError err);
    void onRequestIssuesAndCategoriesGot(String completeID, List<Issue> issues, List<Category> categories, ConnectionError err);
    void onRequestSubcategoriesPersisted(String completeID, List<Category> categories, ConnectionError err);
    void onRequestSubcategoriesGot(String completeID, List<Category> categories, ConnectionError err);
    /**
     * Both metadata callbacks deliver an untyped map from names to value objects.
     */
    void onMetadataValuesGot(final HashMap<String, Object> resultMap, ConnectionError err);
    void onIssuesMetadataGot(final HashMap<String, Object> resultMap, ConnectionError err);
    /**
     * onNoItems and onError carry only the error, with no category data.
     */
    void onNoItems(ConnectionError err);
    void onError(ConnectionError err);
}

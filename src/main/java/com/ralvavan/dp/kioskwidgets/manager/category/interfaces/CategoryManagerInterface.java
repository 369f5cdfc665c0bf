package com.ralvavan.dp.kioskwidgets.manager.category.interfaces;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.service.category.interfaces.CategoryServiceInterface;

import java.util.List;

/**
 * Service that manage the retrieving of category data on the device
 */
public interface CategoryManagerInterface {

    /**
     * Must be called with a context before the manager is used; the other methods take no context
     * of their own.
     */
    void initialize(Context context);

    /**
     * Set the category service
     */
    void setCategoryService(CategoryServiceInterface categoryService);

    /**
     * Invalidate the caches
     */
    void invalidateCaches();

    /**
     * Clears only the cached query results, leaving the request cache in place; invalidateCaches
     * covers both.
     */
    void invalidateQueriesCache();

    /**
     * Clears only the cached requests, leaving cached query results untouched.
     */
    void invalidateRequestCache();

    /**
     * Load the root categories
     *
     * @param flags    the request flags (Callback.FLAG_*)
     * @param listener the listener where to get the retrieved categories
     */
    void retrieveAllRootCategories(int flags, @NonNull Callback<List<Category>> listener);

    /**
     * Paged form of the root category load, with the flags first: up to limit categories are
     * returned after the first offset ones.
     */
    void retrieveAllRootCategories(int flags, int limit, int offset, @NonNull Callback<List<Category>> listener);

    /**
     * Retrieve categories using a search term
     *
     * @param searchTerm the search term
     * @param flags      the request flags (Callback.FLAG_*)
     * @param callback   the callback where to get the result
     */
    void retrieveCategoriesBySearchTerm(@NonNull String searchTerm, int flags, @NonNull Callback<List<Category>> callback);

    /**
     * Load the categories in the navigation menu
     *
     * @param flags    the request flags (Callback.FLAG_*)
     * @param listener the listener where to get the retrieved categories
     */
    void retrieveNavigationMenuCategories(int flags, @NonNull Callback<List<Category>> listener);

    /**
     * Load categories requested
     *
     * @param categoryIds the ids of the categories to load
     * @param flags       the request flags (Callback.FLAG_*)
     * @param listener    the listener where to get the retrieved categories
     */
    void retrieveCategories(@NonNull List<String> categoryIds, int flags, @NonNull Callback<List<Category>> listener);

    /**
     * Load category requested
     *
     * @param categoryId the id of the category to load
     * @param flags      the request flags (Callback.FLAG_*)
     * @param listener   the listener where to get the retrieved category
     */
    void retrieveCategory(@NonNull String categoryId, int flags, @NonNull Callback<Category> listener);

    /**
     * Retrieve sub-categories of a given category
     *
     * @param categoryId the category id
     * @param flags      the request flags (Callback.FLAG_*)
     * @param listener   the listener to get the query result
     */
    void retrieveSubcategoriesInCategory(@NonNull String categoryId, int flags, @NonNull Callback<List<Category>> listener);

    /**
     * Paged form of the sub-category load; flags, limit and offset work as in the paged root
     * category load.
     */
    void retrieveSubcategoriesInCategory(@NonNull String categoryId, int flags, int limit, int offset, @NonNull Callback<List<Category>> listener);
}

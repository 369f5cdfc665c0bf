package com.ralvavan.dp.kioskkit.service.category.interfaces;

import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.kioskkit.model.Category;

import java.util.List;

/**
 * Category lookups; results are delivered through a Callback, and inputFlags go with each request.
 */
public interface CategoryServiceInterface {

    /**
     * Invalidate network results cache.
     */
    void invalidateRequestCache();

    /**
     * Invalidate query results cache.
     */
    void invalidateQueriesCache();

    /**
     * Retrieve categories by their identifiers.
     *
     * @param categoryIdentifiers the list of category identifiers.
     * @param inputFlags          the input flags
     * @param callback            the callback which will receive the retrieved categories
     */
    void retrieveCategories(@NonNull final List<String> categoryIdentifiers, int inputFlags, @NonNull Callback<List<Category>> callback);

    /**
     * Retrieve a single category by its identifier.
     *
     * @param categoryIdentifier the category identifier
     * @param inputFlags         the input flags
     * @param callback           the callback which will receive the retrieved category
     */
    void retrieveCategory(@NonNull final String categoryIdentifier, int inputFlags, @NonNull Callback<Category> callback);


    /**
     * Search categories.
     *
     * @param searchFilter          the text to search to filter categories
     * @param inputFlags            the input flags
     * @param callback              the callback which will receive the result
     */
    void retrieveCategoriesBySearchTerm(@NonNull String searchFilter,
                                        int inputFlags,
                                        @NonNull Callback<List<Category>> callback);


    /**
     * Retrieve the categories of the navigation menu.
     *
     * @param inputFlags the input flags
     * @param callback   the callback which will receive the retrieved categories
     */
    void retrieveNavigationMenuCategories(int inputFlags, @NonNull Callback<List<Category>> callback);

    /**
     * Retrieve root level categories, based on pagination.
     *
     * @param inputFlags the input flags
     * @param limit     an int representing limit to retrieve max categories values
     * @param offset    an int representing an offset between beginning of list and beginning of the scope to retrieve
     * @param callback the callback which will receive the retrieved categories
     */
    void retrieveAllRootCategories(int inputFlags, int limit, int offset, @NonNull Callback<List<Category>> callback);

    /**
     * Retrieve the direct subcategories of the specified category, based on pagination.
     *
     * @param categoryIdentifier the category identifier of the starting point
     * @param inputFlags         the input flags
     * @param limit              an int representing limit to retrieve max categories values
     * @param offset             an int representing an offset between beginning of list and beginning of the scope to retrieve
     * @param callback   the callback which will receive the retrieved categories
     */
    void retrieveSubcategoriesInCategory(@NonNull String categoryIdentifier, int inputFlags, int limit, int offset, @NonNull Callback<List<Category>> callback);
}

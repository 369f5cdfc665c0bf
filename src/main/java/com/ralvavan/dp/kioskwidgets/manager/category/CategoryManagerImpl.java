/*
 * Forwards category lookups and cache invalidation to a CategoryServiceInterface injected through
 * setCategoryService. Retrieval results arrive through the caller's Callback. The overloads
 * without paging delegate to the paged ones. The service can be set only once, and
 * invalidateCaches clears both service caches in turn.
 */
package com.ralvavan.dp.kioskwidgets.manager.category;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.service.category.interfaces.CategoryServiceInterface;
import com.ralvavan.dp.kioskwidgets.manager.category.interfaces.CategoryManagerInterface;

import java.util.List;

public class CategoryManagerImpl implements CategoryManagerInterface {

    protected static final String LOG_TAG = "CategoryPresenter";
    protected Context _context;
    protected CategoryServiceInterface _categoryService;

    public CategoryManagerImpl(final Context context) {
        _context = context;
    }

    /**
     * Replaces the context passed to the constructor.
     */
    @Override
    public void initialize(Context context) {
        this._context = context;
    }

    @Override
    public void setCategoryService(CategoryServiceInterface categoryService) {
        // The first service set is kept. A later call leaves it in place and only prints the stack
        // trace of a new RuntimeException instead of throwing, so startup continues.
        if (_categoryService == null) {
            this._categoryService = categoryService;
        } else {
            new RuntimeException("KioskKit Category Service " + _categoryService.getClass() + " " +
                    "has already been set. Set this service only once when application is starting.").printStackTrace();
        }
    }

    @Override
    public void retrieveCategory(@NonNull String categoryID, int flag, @NonNull Callback<Category> callback) {
        // Every retrieval and invalidation method dereferences _categoryService, so
        // setCategoryService must run before any of them. The service delivers the result to the
        // callback.
        _categoryService.retrieveCategory(categoryID, flag, callback);
    }

    @Override
    public void retrieveCategories(@NonNull List<String> categoryIDs, int flags, @NonNull Callback<List<Category>> callback) {
        _categoryService.retrieveCategories(categoryIDs, flags, callback);
    }

    @Override
    public void retrieveAllRootCategories(int flags, @NonNull Callback<List<Category>> callback) {
        // The non-paged form forwards -1 for both limit and offset to the paged overload, leaving
        // their handling to the service.
        retrieveAllRootCategories(flags, -1, -1, callback);
    }

    @Override
    public void retrieveAllRootCategories(int flags, int limit, int offset, @NonNull Callback<List<Category>> callback) {
        _categoryService.retrieveAllRootCategories(flags, limit, offset, callback);
    }

    @Override
    public void retrieveSubcategoriesInCategory(@NonNull String categoryID, int flags, @NonNull Callback<List<Category>> callback) {
        // Same pattern as for root categories: -1 for both limit and offset.
        retrieveSubcategoriesInCategory(categoryID, flags, -1, -1, callback);
    }

    @Override
    public void retrieveSubcategoriesInCategory(@NonNull String categoryID, int flags, int limit, int offset, @NonNull Callback<List<Category>> callback) {
        _categoryService.retrieveSubcategoriesInCategory(categoryID, flags, limit, offset, callback);
    }

    @Override
    public void retrieveCategoriesBySearchTerm(@NonNull String searchTerm, int flags, @NonNull Callback<List<Category>> callback) {
        _categoryService.retrieveCategoriesBySearchTerm(searchTerm, flags, callback);
    }

    @Override
    public void retrieveNavigationMenuCategories(int flags, @NonNull final Callback<List<Category>> callback) {
        _categoryService.retrieveNavigationMenuCategories(flags, callback);
    }

    @Override
    public void invalidateRequestCache() {
        _categoryService.invalidateRequestCache();
    }

    @Override
    public void invalidateQueriesCache() {
        _categoryService.invalidateQueriesCache();
    }

    @Override
    public void invalidateCaches() {
        // Clears the request cache first, then the queries cache; each call goes straight to the
        // service.
        invalidateRequestCache();
        invalidateQueriesCache();
    }
}

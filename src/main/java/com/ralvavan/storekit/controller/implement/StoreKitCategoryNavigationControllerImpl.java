/*
 * Walks the store's category tree through the shared category manager. It fetches the
 * subcategories of a category, or the root categories when no id is given, and fetches single
 * categories by id. In both methods an empty or null id chooses the branch. Results are relayed to
 * the navigation listener, and replies are filtered on the FLAG_MORE_CALLS bit of outputFlags,
 * except in the root-category branch.
 */
package com.ralvavan.storekit.controller.implement;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.service.category.interfaces.CategoryServiceInterface;
import com.ralvavan.dp.kioskwidgets.manager.category.interfaces.CategoryManagerInterface;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.interfaces.StoreKitCategoryNavigationControllerInterface;
import com.ralvavan.storekit.controller.listener.StoreKitCategoriesNavigationControllerListener;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class StoreKitCategoryNavigationControllerImpl implements StoreKitCategoryNavigationControllerInterface {

    protected CategoryManagerInterface _categoryManager;
    protected CategoryServiceInterface _categoryService;

    protected Context _context;

    public StoreKitCategoryNavigationControllerImpl(Context context) {
        _context = context;

        _categoryManager = StoreKitApplication.getInstance().getKioskKitManagerFactory().getCategoryManager();
        _categoryService = StoreKitApplication.getInstance().getKioskKitServiceFactory().getCategoryService();
    }

    @Override
    public void getSubcategoriesForCategoryId(final String categoryId, final StoreKitCategoriesNavigationControllerListener listener) {

        // TextUtils.isEmpty treats null and "" alike, so either one requests the root categories;
        // the listener still receives the original categoryId back.
        if (TextUtils.isEmpty(categoryId)) {
            _categoryManager.retrieveAllRootCategories(Callback.REQUEST_DEFAULT, new Callback<List<Category>>() {

                @Override
                public void callback(@Nullable List<Category> result, int outputFlags, @NonNull ConnectionError connectionError) {
                    // Root results are passed through without the flag check, so an empty list can
                    // reach the listener even while FLAG_MORE_CALLS is set.
                    if (listener != null) {
                        listener.onSubcategoriesGot(result, categoryId, connectionError);
                    }
                }
            });
        } else {
            _categoryManager.retrieveSubcategoriesInCategory(categoryId, Callback.REQUEST_DEFAULT, new Callback<List<Category>>() {
                @Override
                public void callback(@Nullable List<Category> result, int outputFlags, @NonNull ConnectionError connectionError) {

                    // an empty result is only forwarded when flag 0x10000 is not set
                    if ((CollectionUtils.isNotEmpty(result) || (Callback.FLAG_MORE_CALLS & outputFlags) == 0) && listener != null) {
                        listener.onSubcategoriesGot(result, categoryId, connectionError);
                    }
                }
            });
        }
    }

    @Override
    public void getCategoryById(String categoryId, final StoreKitCategoriesNavigationControllerListener listener) {

        // A missing id is answered at once, synchronously, with a null category and
        // ConnectionError.NO_ERROR, without calling the manager.
        if (TextUtils.isEmpty(categoryId)) {
            if (listener != null) {
                listener.onCategoryGot(null, ConnectionError.NO_ERROR);
            }
        } else {
            _categoryManager.retrieveCategory(categoryId, Callback.REQUEST_DEFAULT, new Callback<Category>() {

                @Override
                public void callback(@Nullable Category result, int outputFlags, @NonNull ConnectionError connectionError) {

                    // Uses the same filter as the lists: a null category is dropped while
                    // FLAG_MORE_CALLS is set and passed on otherwise.
                    if ((result != null || (Callback.FLAG_MORE_CALLS & outputFlags) == 0) && listener != null) {
                        listener.onCategoryGot(result, connectionError);
                    }
                }
            });
        }

    }
}

package com.ralvavan.afdptemplatemodule.category.menu.controller;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.storekit.controller.implement.StoreKitCategoryNavigationControllerImpl;
import com.ralvavan.storekit.controller.listener.StoreKitCategoriesNavigationControllerListener;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Class used to manage the retrieving of category menu
 */
public class ModuleCategoryNavigationController extends StoreKitCategoryNavigationControllerImpl {

    public ModuleCategoryNavigationController(Context context) {
        super(context);
    }

    /**
     * Get the sub categories according to a super category id.
     * If the given super category id is empty, return the main navigation menu
     *
     * @param parentId the id of the super category {@link java.lang.String}. It can be empty.
     */
    @Override
    public void getSubcategoriesForCategoryId(final String parentId, final StoreKitCategoriesNavigationControllerListener listener) {
        // If the parendID is not empty, we are looking for the supercategory, meaning we are in the subnavigation module
        if (TextUtils.isEmpty(parentId)) {
            // Request categories according to marker
            // In order to get the main navigation, we explicitly ask for issue import parent with depth=259
            _categoryManager.retrieveNavigationMenuCategories(Callback.REQUEST_DEFAULT, new Callback<List<Category>>() {
                @Override
                public void callback(@Nullable List<Category> data, int stateFlags, @NonNull ConnectionError error) {
                    // Results are forwarded when the list is non-empty or bit 0x10000 of
                    // stateFlags is clear. An empty result with that bit set is dropped, so the
                    // listener is not called at all for that response.
                    if ((CollectionUtils.isNotEmpty(data) || (stateFlags & Callback.FLAG_MORE_CALLS) == 0) && listener != null) {
                        listener.onSubcategoriesGot(data, parentId, error);
                    }
                }
            });
        } else {
            // A non-empty parent id uses the inherited sub-navigation lookup.
            super.getSubcategoriesForCategoryId(parentId, listener);
        }
    }
}

/*
 * Loads a category and its issues, titles and subcategories for a category detail screen through
 * the shared category presentation. loadCategoryAndItems makes one retrieveCategoryAndItems
 * request and relays each of its four callbacks to the matching listener method. The category
 * itself is relayed whenever a listener exists. Each of the three list callbacks drops an empty
 * list while FLAG_MORE_CALLS is set in flags.
 */
package com.ralvavan.storekit.controller.implement;

import android.content.Context;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.presentation.category.CategoryPresentationInterface;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.interfaces.StoreKitCategoryDetailControllerInterface;
import com.ralvavan.storekit.listener.StoreKitCategoryDetailControllerListener;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class StoreKitCategoryDetailControllerImpl implements StoreKitCategoryDetailControllerInterface {

    protected CategoryPresentationInterface _categoryPresentation;

    protected Context _context;

    public StoreKitCategoryDetailControllerImpl(Context context) {
        _context = context;

        // The presentation comes from the factory registered during start-up, so an instance must
        // be built only after that registration has run.
        _categoryPresentation = StoreKitApplication.getInstance().getKioskKitPresentationFactory().getCategoryPresentation();
    }

    @Override
    public void loadCategoryAndItems(String categoryID, final StoreKitCategoryDetailControllerListener listener) {
        _categoryPresentation.retrieveCategoryAndItems(categoryID, Callback.REQUEST_DEFAULT, new CategoryPresentationInterface.CategoryAndItemsListener() {
            @Override
            public void categoryGot(Category category, int flags, ConnectionError error) {
                if (listener != null) {
                    // Unlike the list callbacks there is no flag check, so a null category is
                    // passed on each time this callback fires.
                    listener.categoryLoaded(category, error);
                }
            }

            @Override
            public void issuesGot(Category category, List<IssueKiosk> list, int flags, ConnectionError error) {

                // an empty list is only forwarded when flag 0x10000 is not set
                if ((CollectionUtils.isNotEmpty(list) || (Callback.FLAG_MORE_CALLS & flags) == 0) && listener != null) {
                    listener.categoryIssuesLoaded(list, category, error);
                }
            }

            @Override
            public void titlesGot(Category category, List<Title> list, int flags, ConnectionError error) {

                // For example, an empty titles list with FLAG_MORE_CALLS set is dropped, while the
                // same empty list with flags 0 is passed on with the category and the error.
                if ((CollectionUtils.isNotEmpty(list) || (Callback.FLAG_MORE_CALLS & flags) == 0) && listener != null) {
                    listener.categoryTitlesLoaded(list, category, error);
                }
            }

            @Override
            public void subCategoriesGot(Category category, List<Category> list, int flags, ConnectionError error) {

                if ((CollectionUtils.isNotEmpty(list) || (Callback.FLAG_MORE_CALLS & flags) == 0) && listener != null) {
                    listener.categorySubCategoriesLoaded(list, category, error);
                }
            }
        });
    }
}

/*
 * Resolves a store element into kiosk data by its type (category or title) and hands the result to
 * a caller-supplied listener. loadDataContainer fetches the element's own Category or Title object
 * and reports it through onContainerLoaded. loadData fetches its contents and reports them through
 * onItemLoaded as a Pair of the parent object and a list. All managers come from the
 * StoreKitApplication singleton in the constructor, so that singleton and its factories must be
 * ready before an instance is built. Results arrive asynchronously and may be reported several
 * times for one request.
 */
package com.ralvavan.storekit.controller.implement;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.manager.category.interfaces.CategoryManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerInterface;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.presentation.category.CategoryPresentationInterface;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.interfaces.StoreKitListControllerInterface;
import com.ralvavan.storekit.entity.interfaces.StoreElementInterface;
import com.ralvavan.storekit.service.interfaces.StoreModelCoordinatorInterface;

import java.util.List;

/**
 * Default implementation of {@link StoreKitListControllerInterface}
 */
public class DefaultStoreElementListController implements StoreKitListControllerInterface<StoreElementInterface, Object, Pair<Object, List>> {

    protected Context _context;

    /**
     * _categoryManager serves loadCategory, while category contents go through
     * _categoryPresentation instead; _titleManager serves both title paths and _issueManager only
     * the issue step of loadTitleData.
     */
    protected CategoryManagerInterface _categoryManager;
    protected TitleManagerInterface _titleManager;
    protected IssueManagerInterface _issueManager;

    protected CategoryPresentationInterface _categoryPresentation;

    protected StoreModelCoordinatorInterface _storeModelService;


    /**
     * Every collaborator is looked up once here and kept, so replacing a factory in the
     * application later does not affect an existing controller.
     */
    public DefaultStoreElementListController(Context context) {
        _context = context;

        _categoryManager = StoreKitApplication.getInstance().getKioskKitManagerFactory().getCategoryManager();
        _titleManager = StoreKitApplication.getInstance().getKioskKitManagerFactory().getTitleManager();
        _issueManager = StoreKitApplication.getInstance().getKioskKitManagerFactory().getIssueManager();
        _storeModelService = StoreKitApplication.getInstance().getStoreModelCoordinator();
        _categoryPresentation = StoreKitApplication.getInstance().getKioskKitPresentationFactory().getCategoryPresentation();
    }

    /**
     * Looks only at element.getType(); the element's reference is what the loaders pass to the
     * managers as the identifier. A listener is never called for a type that has no case here.
     */
    @Override
    public void loadDataContainer(StoreElementInterface element, final StoreKitSEListContainerControllerListener<StoreElementInterface, Object> listener) {

        switch (element.getType()) {
            case CATEGORY:
                loadCategory(element, listener);
                break;
            case TITLE:
                loadTitle(element, listener);
                break;
            case STORE_MODEL:
                loadStoreModel(element, listener);
                break;
            default:
                break;
        }
    }

    /**
     * Same as the limited overload, passing -1 as the limit straight through to the underlying
     * retrieval calls.
     */
    @Override
    public void loadData(StoreElementInterface element, StoreKitSEListControllerListener<StoreElementInterface, Pair<Object, List>> listener) {
        loadData(element, -1, listener);
    }

    /**
     * STORE_MODEL ignores the limit because loadStoreModelData takes none.
     */
    @Override
    public void loadData(StoreElementInterface element, int limit, StoreKitSEListControllerListener<StoreElementInterface, Pair<Object, List>> listener) {
        switch (element.getType()) {
            case CATEGORY:
                loadCategoryData(element, limit, listener);
                break;
            case TITLE:
                loadTitleData(element, limit, listener);
                break;
            case STORE_MODEL:
                loadStoreModelData(element, listener);
                break;
            default:
                break;
        }
    }

    protected void loadCategoryData(final StoreElementInterface storeElement,
                                    int limit,
                                    final StoreKitSEListControllerListener<StoreElementInterface, Pair<Object, List>> storeKitSEListControllerListener) {

        // The presentation layer can answer through four separate callbacks for one request, so
        // one loadData call may produce several onItemLoaded calls for the same storeElement.
        _categoryPresentation.retrieveCategoryAndItems(storeElement.getReference(), Callback.REQUEST_DEFAULT, limit, -1, new CategoryPresentationInterface.CategoryAndItemsListener() {
            @Override
            public void categoryGot(Category category, int flags, ConnectionError error) {
                // A successful category result is not forwarded here; the caller only hears about
                // success through the list callbacks below. On failure it gets the category with a
                // null list and the error.
                if (!ConnectionError.isSuccess(error) && storeKitSEListControllerListener != null)
                    storeKitSEListControllerListener.onItemLoaded(storeElement, new Pair<Object, List>(category, null), error);
            }

            // The second value of the Pair is a raw List, so the listener has to tell from context
            // whether it holds issues, titles or subcategories.
            @Override
            public void issuesGot(Category parentCategory, List<IssueKiosk> issues, int flags, ConnectionError error) {
                // skip empty intermediate results while another network call is pending
                if (!((issues == null || issues.size() <= 0) && (flags & Callback.FLAG_MORE_CALLS) != 0)) {
                    if (storeKitSEListControllerListener != null) {
                        storeKitSEListControllerListener.onItemLoaded(storeElement, new Pair(parentCategory, issues), error);
                    }
                }
            }

            @Override
            public void titlesGot(Category parentCategory, List<Title> titles, int flags, ConnectionError error) {
                // A result is dropped only when it is empty and more calls are flagged; an empty
                // final result is still delivered, and a non-empty partial result is delivered at
                // once.
                if (!((titles == null || titles.size() <= 0) && (flags & Callback.FLAG_MORE_CALLS) != 0)) {
                    if (storeKitSEListControllerListener != null) {
                        storeKitSEListControllerListener.onItemLoaded(storeElement, new Pair(parentCategory, titles), error);
                    }
                }
            }

            @Override
            public void subCategoriesGot(Category parentCategory, List<Category> subCategories, int flags, ConnectionError error) {
                // Example: an empty subcategory list with FLAG_MORE_CALLS set is dropped; the same
                // empty list without the flag is delivered as Pair(parentCategory, []).
                if (!((subCategories == null || subCategories.size() <= 0) && (flags & Callback.FLAG_MORE_CALLS) != 0)) {
                    if (storeKitSEListControllerListener != null) {
                        storeKitSEListControllerListener.onItemLoaded(storeElement, new Pair(parentCategory, subCategories), error);
                    }
                }
            }
        });
    }


    public void loadStoreModelData(StoreElementInterface element, final StoreKitSEListControllerListener<StoreElementInterface, Pair<Object, List>> listener) {
    }

    protected void loadTitleData(final StoreElementInterface storeElement,
                                 int limit,
                                 final StoreKitSEListControllerListener<StoreElementInterface, Pair<Object, List>> storeKitSEListControllerListener) {

        // Two chained lookups: the element's reference is treated as a bundle ID to find the
        // title, and only then are its issues requested by title.getId().
        _titleManager.retrieveTitleByBundleID(storeElement.getReference(), Callback.REQUEST_DEFAULT, new Callback<Title>() {
            @Override
            public void callback(@Nullable final Title title, int flags, @NonNull ConnectionError error) {
                if (title != null) {
                    // Each call of the title callback with a non-null title starts its own issue
                    // request, and the limit from loadData is applied here.
                    _issueManager.retrieveIssueKioskListForTitle(title.getId(), Callback.REQUEST_DEFAULT, limit, -1, new Callback<List<IssueKiosk>>() {
                        @Override
                        public void callback(@Nullable List<IssueKiosk> issues, int flags, @NonNull ConnectionError error) {

                            // Empty partial issue lists are discarded while more calls are
                            // pending, the same filter the category path uses.
                            if ((issues == null || issues.size() <= 0) && (flags & Callback.FLAG_MORE_CALLS) != 0) {
                                return;
                            }

                            if (storeKitSEListControllerListener != null) {
                                storeKitSEListControllerListener.onItemLoaded(storeElement, new Pair(title, issues), error);
                            }
                        }
                    });
                }
                else {
                    // With no title there is nothing to list, so the listener gets Pair(null,
                    // null) with the error from the title lookup.
                    storeKitSEListControllerListener.onItemLoaded(storeElement, new Pair(null, null), error);
                }
            }
        });
    }

    /**
     * load Title StoreElement
     */
    protected void loadTitle(final StoreElementInterface storeElement, final StoreKitSEListContainerControllerListener<StoreElementInterface, Object> storeKitSEListControllerListener) {

        // Every answer of the title lookup is forwarded unfiltered, including a null title and any
        // error, so the listener may be called more than once.
        _titleManager.retrieveTitleByBundleID(storeElement.getReference(), Callback.REQUEST_DEFAULT, new Callback<Title>() {
            @Override
            public void callback(@Nullable Title title, int flags, @NonNull ConnectionError error) {
                if (storeKitSEListControllerListener != null) {
                    storeKitSEListControllerListener.onContainerLoaded(storeElement, title, error);
                }
            }
        });
    }

    /**
     * load Category StoreElement
     */
    protected void loadCategory(final StoreElementInterface storeElement, final StoreKitSEListContainerControllerListener<StoreElementInterface, Object> storeKitSEListControllerListener) {

        // As with titles, the category and error are passed on exactly as received, one listener
        // call per manager callback.
        _categoryManager.retrieveCategory(storeElement.getReference(), Callback.REQUEST_DEFAULT, new Callback<Category>() {
            @Override
            public void callback(@Nullable Category category, int flags, @NonNull ConnectionError error) {
                if (storeKitSEListControllerListener != null) {
                    storeKitSEListControllerListener.onContainerLoaded(storeElement, category, error);
                }
            }
        });

    }

    /**
     * load Store Model StoreElement
     */
    protected void loadStoreModel(final StoreElementInterface storeElement, final StoreKitSEListContainerControllerListener<StoreElementInterface, Object> storeKitSEListControllerListener) {

    }
}

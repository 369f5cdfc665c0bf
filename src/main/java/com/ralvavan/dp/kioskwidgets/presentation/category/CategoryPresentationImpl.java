/*
 * Loads a category's contents through three injected managers, picking which manager to query from
 * the item type: issues go to the issue manager, titles to the title manager and subcategories to
 * the category manager. retrieveCategoryItems dispatches on a type given by the caller and makes
 * one request. retrieveCategoryAndItems first fetches the category itself, reports it, then
 * dispatches on that category's own type and makes a second request; its overload adds limit and
 * offset to that second request. Results reach the caller's listener unchanged, and a null
 * listener only silences the callbacks.
 */
package com.ralvavan.dp.kioskwidgets.presentation.category;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.model.enums.CategoryTypeOfItems;
import com.ralvavan.dp.kioskwidgets.manager.category.interfaces.CategoryManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerInterface;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

import java.util.List;

public class CategoryPresentationImpl implements CategoryPresentationInterface {

    /**
     * These are injected through the set-once setters below, and each must be set before a request
     * reaches the branch that uses it.
     */
    private CategoryManagerInterface _categoryManager;
    private IssueManagerInterface _issueManager;
    private TitleManagerInterface _titleManager;

    /**
     * Stores the issue manager only while the field is null. A later call prints a stack trace
     * from an exception that is never thrown and keeps the first manager.
     */
    @Override
    public void setIssueManager(IssueManagerInterface issueManager) {
        if (_issueManager == null) {
            _issueManager = issueManager;
        } else {
            RuntimeException exception = new RuntimeException("KioskKit Issue Manager " + _issueManager.getClass() + " has already been set. "
                    + "Set this manager only once when application is starting.");
            exception.printStackTrace();
        }
    }

    /**
     * Same set-once rule, applied to the title manager.
     */
    @Override
    public void setTitleManager(TitleManagerInterface titleManager) {
        if (_titleManager == null) {
            _titleManager = titleManager;
        } else {
            RuntimeException exception = new RuntimeException("KioskKit Title Manager " + _titleManager.getClass() + " has already been set. "
                    + "Set this manager only once when application is starting.");
            exception.printStackTrace();
        }
    }

    /**
     * Same set-once rule, applied to the category manager.
     */
    @Override
    public void setCategoryManager(CategoryManagerInterface categoryManager) {
        if (_categoryManager == null) {
            _categoryManager = categoryManager;
        } else {
            RuntimeException exception = new RuntimeException("KioskKit Category Manager " + _categoryManager.getClass() + " has already been set. "
                    + "Set this manager only once when application is starting.");
            exception.printStackTrace();
        }
    }

    /**
     * Makes one request chosen by typeOfItems and routes its result to the matching
     * CategoryItemsListener method. If typeOfItems matches none of ISSUE, TITLE and CATEGORY, no
     * request is made and the listener is never called.
     */
    @Override
    public void retrieveCategoryItems(@NonNull String categoryId, @NonNull CategoryTypeOfItems typeOfItems, int flags, final CategoryItemsListener listener) {

        // Because the comparison starts from the constant, a null typeOfItems does not throw; it
        // simply falls through every branch.
        if (CategoryTypeOfItems.ISSUE.equals(typeOfItems)) {
            _issueManager.retrieveIssueKioskListForCategory(categoryId, flags, new Callback<List<IssueKiosk>>() {
                @Override
                public void callback(@Nullable List<IssueKiosk> result, int outputFlags, @NonNull ConnectionError error) {

                    // The request is issued even when the listener is null; this check only skips
                    // delivering the result, outputFlags and error.
                    if (listener != null) {
                        listener.issuesGot(result, outputFlags, error);
                    }
                }
            });
        } else if (CategoryTypeOfItems.TITLE.equals(typeOfItems)) {
            // flags is passed as the input flags of the title request, while the listener receives
            // the manager's own outputFlags.
            _titleManager.retrieveTitlesInCategoryID(categoryId, flags, new Callback<List<Title>>() {
                @Override
                public void callback(@Nullable List<Title> result, int outputFlags, @NonNull ConnectionError error) {

                    if (listener != null) {
                        listener.titlesGot(result, outputFlags, error);
                    }
                }
            });
        } else if (CategoryTypeOfItems.CATEGORY.equals(typeOfItems)) {
            // Same routing for subcategories, delivered through subCategoriesGot.
            _categoryManager.retrieveSubcategoriesInCategory(categoryId, flags, new Callback<List<Category>>() {
                @Override
                public void callback(@Nullable List<Category> result, int outputFlags, @NonNull ConnectionError error) {

                    if (listener != null) {
                        listener.subCategoriesGot(result, outputFlags, error);
                    }
                }
            });
        }
    }

    /**
     * Two chained requests: the category is fetched first, and its own getTypeOfItems value, not a
     * type supplied by the caller, selects the second request. For example, a category that comes
     * back with type TITLE leads to categoryGot and then titlesGot, both carrying that same
     * category object.
     */
    @Override
    public void retrieveCategoryAndItems(String categoryId, final int inputFlags, final CategoryAndItemsListener listener) {
        _categoryManager.retrieveCategory(categoryId, inputFlags, new Callback<Category>() {
            @Override
            public void callback(@Nullable final Category category, int outputFlags, @NonNull ConnectionError error) {

                // categoryGot is reported before the null check below, so the listener learns of a
                // failed lookup, with a null category plus its error, even though no second
                // request follows.
                if (listener != null) {
                    listener.categoryGot(category, outputFlags, error);
                }
                // Whether a second request runs depends only on the category being non-null, not
                // on what error contains. A category whose type matches none of the three branches
                // gets only categoryGot.
                if (category != null) {

                    if (CategoryTypeOfItems.ISSUE.equals(category.getTypeOfItems())) {
                        // The second request reuses the original categoryId and inputFlags; the
                        // outputFlags from the category lookup are only reported and never passed
                        // forward.
                        _issueManager.retrieveIssueKioskListForCategory(categoryId, inputFlags, new Callback<List<IssueKiosk>>() {
                            @Override
                            public void callback(@Nullable List<IssueKiosk> result, int outputFlags, @NonNull ConnectionError error) {

                                if (listener != null) {
                                    // issuesGot receives the category fetched earlier together
                                    // with the issue list and this second request's own
                                    // outputFlags and error.
                                    listener.issuesGot(category, result, outputFlags, error);
                                }
                            }
                        });
                    } else if (CategoryTypeOfItems.TITLE.equals(category.getTypeOfItems())) {
                        // Same chaining for titles, again reusing categoryId and inputFlags.
                        _titleManager.retrieveTitlesInCategoryID(categoryId, inputFlags, new Callback<List<Title>>() {
                            @Override
                            public void callback(@Nullable List<Title> result, int outputFlags, @NonNull ConnectionError error) {

                                if (listener != null) {
                                    listener.titlesGot(category, result, outputFlags, error);
                                }
                            }
                        });
                    } else if (CategoryTypeOfItems.CATEGORY.equals(category.getTypeOfItems())) {
                        // Same chaining for subcategories.
                        _categoryManager.retrieveSubcategoriesInCategory(categoryId, inputFlags, new Callback<List<Category>>() {
                            @Override
                            public void callback(@Nullable List<Category> result, int outputFlags, @NonNull ConnectionError error) {

                                if (listener != null) {
                                    listener.subCategoriesGot(category, result, outputFlags, error);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Same chain as the overload above, except that limit and offset apply only to the item
     * request, while the category lookup takes inputFlags alone. For example, limit 20 and offset
     * 40 reach the issue, title or subcategory request unchanged, while retrieveCategory is called
     * exactly as in the version without paging.
     */
    @Override
    public void retrieveCategoryAndItems(String categoryId, final int inputFlags, final int limit, final int offset, final CategoryAndItemsListener listener) {

        _categoryManager.retrieveCategory(categoryId, inputFlags, new Callback<Category>() {
            @Override
            public void callback(@Nullable final Category category, int outputFlags, @NonNull ConnectionError error) {

                if (listener != null) {
                    listener.categoryGot(category, outputFlags, error);
                }
                // As above, a null category or one with an unmatched type stops here after
                // categoryGot.
                if (category != null) {

                    if (CategoryTypeOfItems.ISSUE.equals(category.getTypeOfItems())) {
                        _issueManager.retrieveIssueKioskListForCategory(categoryId, inputFlags, limit, offset, null, new Callback<List<IssueKiosk>>() {
                            @Override
                            public void callback(@Nullable List<IssueKiosk> result, int outputFlags, @NonNull ConnectionError error) {

                                if (listener != null) {
                                    listener.issuesGot(category, result, outputFlags, error);
                                }
                            }
                        });
                    } else if (CategoryTypeOfItems.TITLE.equals(category.getTypeOfItems())) {
                        // limit and offset are passed straight through to the title manager's
                        // paged request.
                        _titleManager.retrieveTitlesInCategoryID(categoryId, inputFlags, limit, offset, new Callback<List<Title>>() {
                            @Override
                            public void callback(@Nullable List<Title> result, int outputFlags, @NonNull ConnectionError error) {

                                if (listener != null) {
                                    listener.titlesGot(category, result, outputFlags, error);
                                }
                            }
                        });
                    }  else if (CategoryTypeOfItems.CATEGORY.equals(category.getTypeOfItems())) {
                        // limit and offset are passed straight through to the category manager's
                        // paged subcategory request.
                        _categoryManager.retrieveSubcategoriesInCategory(categoryId, inputFlags, limit, offset, new Callback<List<Category>>() {
                            @Override
                            public void callback(@Nullable List<Category> result, int outputFlags, @NonNull ConnectionError error) {

                                if (listener != null) {
                                    listener.subCategoriesGot(category, result, outputFlags, error);
                                }
                            }
                        });
                    }
                }
            }
        });
    }
}

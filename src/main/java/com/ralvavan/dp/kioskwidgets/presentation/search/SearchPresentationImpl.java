/*
 * Forwards search terms and widget flags to the issue, title or category manager, and hands the
 * manager's result list, output flags and error unchanged to a SearchEntitiesListener. Each search
 * needs its own manager set first through the matching set-once setter. A null listener is
 * allowed: the manager is still queried, but the result is dropped.
 */
package com.ralvavan.dp.kioskwidgets.presentation.search;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.manager.category.interfaces.CategoryManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerInterface;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

import java.util.List;

/**
 * Implementation of {@link SearchPresentationInterface}.
 */
public class SearchPresentationImpl implements SearchPresentationInterface {

    /**
     * Managers set once through the setters below; each search uses only its own one.
     */
    private IssueManagerInterface _issueManager;
    private TitleManagerInterface _titleManager;
    private CategoryManagerInterface _categoryManager;

    /**
     * Keeps the first manager given; later calls leave it in place and only print a stack trace,
     * nothing is thrown.
     */
    @Override
    public void setIssueManager(IssueManagerInterface issueManager) {
        if (_issueManager == null) {
            _issueManager = issueManager;
        } else {
            new RuntimeException(
                    "KioskKit Issue Manager " + String.valueOf(_issueManager.getClass()) + " has already been " +
                            "set." +
                            " Set this manager only once when application is starting.")
                    .printStackTrace();
        }
    }

    /**
     * Same set-once rule as setIssueManager.
     */
    @Override
    public void setTitleManager(TitleManagerInterface titleManager) {
        if (_titleManager == null) {
            _titleManager = titleManager;
        } else {
            new RuntimeException(
                    "KioskKit Title Manager " + String.valueOf(_titleManager.getClass()) + " has already been " +
                            "set." +
                            " Set this manager only once when application is starting.")
                    .printStackTrace();
        }
    }

    /**
     * Same set-once rule as setIssueManager.
     */
    @Override
    public void setCategoryManager(CategoryManagerInterface categoryManager) {
        if (_categoryManager == null) {
            _categoryManager = categoryManager;
        } else {
            new RuntimeException(
                    "KioskKit Category Manager " + String.valueOf(_categoryManager.getClass()) + " has already " +
                            "been" +
                            " set." +
                            " Set this manager only once when application is starting.")
                    .printStackTrace();
        }
    }

    /**
     * Passes null as the manager's third argument and wraps the listener in a Callback; the flags
     * the listener receives are those returned by the callback, not widgetFlags.
     */
    @Override
    public void searchForIssues(String searchTerms, final int widgetFlags, final SearchEntitiesListener<IssueKiosk> listener) {
        _issueManager.retrieveIssueKioskListWithSearchTerm(searchTerms, widgetFlags, null,
                new Callback<List<IssueKiosk>>() {
                    @Override
                    public void callback(@Nullable List<IssueKiosk> output, int flags, @NonNull ConnectionError error) {
                        // The listener is checked only here, so a null listener still triggers the
                        // manager call.
                        if (listener != null) {
                            listener.retrieveEntities(output, flags, error);
                        }
                    }
                }
        );
    }

    /**
     * Same forwarding as searchForIssues, through the title manager and without the extra null
     * argument.
     */
    @Override
    public void searchForTitles(String searchTerms, final int widgetFlags, final SearchEntitiesListener<Title> listener) {
        _titleManager.retrieveTitlesBySearchTerm(searchTerms, widgetFlags,
                new Callback<List<Title>>() {
                    @Override
                    public void callback(@Nullable List<Title> output, int flags, @NonNull ConnectionError error) {
                        if (listener != null) {
                            listener.retrieveEntities(output, flags, error);
                        }
                    }
                }
        );
    }

    /**
     * Same forwarding as searchForTitles, through the category manager.
     */
    @Override
    public void searchForCategories(String searchTerms, final int widgetFlags, final SearchEntitiesListener<Category> listener) {
        _categoryManager.retrieveCategoriesBySearchTerm(searchTerms, widgetFlags,
                new Callback<List<Category>>() {
                    @Override
                    public void callback(@Nullable List<Category> output, int flags, @NonNull ConnectionError error) {
                        if (listener != null) {
                            listener.retrieveEntities(output, flags, error);
                        }
                    }
                }
        );
    }

}

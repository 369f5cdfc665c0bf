/*
 * Facade for searching issues, titles and categories. The three managers are set once, then each
 * search takes free-text terms and widget flags and reports its result list, output flags and
 * error through a SearchEntitiesListener typed to that entity. Each search method needs its
 * matching manager set beforehand.
 */
package com.ralvavan.dp.kioskwidgets.presentation.search;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.manager.category.interfaces.CategoryManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerInterface;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

/**
 * Facade for the search feature.
 */
public interface SearchPresentationInterface {

    void setIssueManager(IssueManagerInterface issueManager);

    void setTitleManager(TitleManagerInterface titleManager);

    void setCategoryManager(CategoryManagerInterface categoryManager);

    void searchForIssues(String terms, final int widgetFlags, final SearchEntitiesListener<IssueKiosk> listener);

    void searchForTitles(String terms, final int widgetFlags, final SearchEntitiesListener<Title> listener);

    void searchForCategories(String terms, final int widgetFlags, final SearchEntitiesListener<Category> listener);

}

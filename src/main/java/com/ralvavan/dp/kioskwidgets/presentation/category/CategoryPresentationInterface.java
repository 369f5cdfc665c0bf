package com.ralvavan.dp.kioskwidgets.presentation.category;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.model.enums.CategoryTypeOfItems;
import com.ralvavan.dp.kioskwidgets.manager.category.interfaces.CategoryManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerInterface;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

import java.util.List;

/**
 * Interface of Category Presentation class
 */
public interface CategoryPresentationInterface {
    /********************************************************************************************************************
     * Listener
     ********************************************************************************************************************/

    /**
     * Listener called for Category and all its items (categories, titles, issues)
     */
    interface CategoryAndItemsListener {

        /**
         * Category callback of receiving
         *
         * @param category
         */
        void categoryGot(@Nullable Category category, int outputFlags, ConnectionError error);

        /**
         * Issues callback of receiving with the associated category
         *
         * @param category
         */
        void issuesGot(Category category, List<IssueKiosk> issues, int outputFlags, ConnectionError error);

        /**
         * Titles callback of receiving with the associated category
         *
         * @param category
         */
        void titlesGot(Category category, List<Title> titles, int outputFlags, ConnectionError error);

        /**
         * Subcategories callback of receiving with the associated category
         *
         * @param category
         */
        void subCategoriesGot(Category category, List<Category> subCategories, int outputFlags, ConnectionError error);
    }

    /**
     * Listener called for issues and titles of category
     */
    interface CategoryItemsListener {

        /**
         * Get an issues list of category
         *
         * @param issues issue list
         */
        void issuesGot(List<IssueKiosk> issues, int outputFlags, ConnectionError error);

        /**
         * Get a titles list of category
         *
         * @param titles
         */
        void titlesGot(List<Title> titles, int outputFlags, ConnectionError error);

        /**
         * Get a subcategories list of category
         *
         * @param subCategories
         */
        void subCategoriesGot(List<Category> subCategories, int outputFlags, ConnectionError error);
    }

    /********************************************************************************************************************
     * Method
     ********************************************************************************************************************/

    /**
     * Method to inject manager of KioskKit Issue
     *
     * @param issueManager
     */
    void setIssueManager(IssueManagerInterface issueManager);

    /**
     * Method to inject manager of KioskKit Title
     *
     * @param titleManager
     */
    void setTitleManager(TitleManagerInterface titleManager);

    /**
     * Method to inject manager of KioskKit Category
     *
     * @param categoryManager
     */
    void setCategoryManager(CategoryManagerInterface categoryManager);

    /**
     * Method to retrieve a list of issue or title kiosk of a category
     *
     * @param categoryId  id of category
     * @param typeOfItems type of item to retrieve
     * @param inputFlags  flags input to make request
     * @param listener  called when the request is performed
     */
    void retrieveCategoryItems(@NonNull String categoryId, @NonNull CategoryTypeOfItems typeOfItems, int inputFlags, CategoryItemsListener listener);

    /**
     * Method to retrieve a category, its items and associated categories
     *
     * @param categoryId  id of category
     * @param inputFlags  flags input to make request
     * @param listener called when the request is performed
     */
    void retrieveCategoryAndItems(String categoryId, int inputFlags, CategoryAndItemsListener listener);

    /**
     * Method to retrieve a category, its items and associated categories
     *
     * @param categoryId  id of category
     * @param inputFlags  flags input to make request
     * @param limit       number of item results
     * @param offset      offset of item results
     * @param listener  called when the request is performed
     */
    void retrieveCategoryAndItems(String categoryId, int inputFlags, int limit, int offset, CategoryAndItemsListener listener);
}

package com.ralvavan.dp.kioskkit.service.category.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;

import java.util.List;

/**
 * This interface is a listener for the CategoryService
 */
public interface CategoryServiceListener
{
    /**
     * This event is launched when a category requested by its id is received
     * @param category the category asked
     * @param connectionError the connection error needed if not success
     */
    void onRequestCategoryByIdGot(Category category, ConnectionError connectionError);

    /**
     * This event is launched when the requested categories are received
     * @param categories the categories requested
     * @param connectionError the connection error needed if not success
     */
    void onRequestCategoriesGot(List<Category> categories, ConnectionError connectionError);

    /**
     * This event is launched when the requested subcategories are received
     * @param subcategories the subcategories requested
     * @param connectionError the connection error needed if not success
     */
    void onRequestSubcategoriesGot(List<Category> subcategories, ConnectionError connectionError);
}

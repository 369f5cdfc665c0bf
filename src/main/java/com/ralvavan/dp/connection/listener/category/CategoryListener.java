/*
 * Merges the all-categories, category-items and category-by-id callbacks into one listener type.
 */
package com.ralvavan.dp.connection.listener.category;

public interface CategoryListener extends AllCategoriesListener, ItemsForCategoryListener, CategoryByIdListener
{

}

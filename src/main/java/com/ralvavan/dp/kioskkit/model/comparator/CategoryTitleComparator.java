package com.ralvavan.dp.kioskkit.model.comparator;

import com.ralvavan.dp.kioskkit.model.CategoryTitle;

import java.util.Comparator;

/**
 * Class containing comparators to sort a category title list.
 */
public enum CategoryTitleComparator implements Comparator<CategoryTitle> {
    /**
     * Sort using OrderNumber.
     */
    ORDER_SORT {
        @Override
        public int compare(final CategoryTitle lhs, final CategoryTitle rhs)
        {
            // Order is compared as an object; a null order on the left side throws.
            return lhs.getOrder().compareTo(rhs.getOrder());
        }
    }
}

package com.ralvavan.dp.kioskkit.model.comparator;

import com.ralvavan.dp.kioskkit.model.CategoryIssue;

import java.util.Comparator;

/**
 * Class containing comparators to sort a category issue list.
 */
public enum CategoryIssueComparator implements Comparator<CategoryIssue> {
    /**
     * Sort using OrderNumber.
     */
    ORDER_SORT {
        @Override
        public int compare(final CategoryIssue lhs, final CategoryIssue rhs)
        {
            // Order is compared as an object; a null order on the left side throws.
            return lhs.getOrder().compareTo(rhs.getOrder());
        }
    }
}

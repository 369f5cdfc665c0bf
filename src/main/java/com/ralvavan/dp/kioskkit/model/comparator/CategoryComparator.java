package com.ralvavan.dp.kioskkit.model.comparator;

import com.ralvavan.dp.kioskkit.model.Category;

import java.text.Collator;
import java.util.Comparator;

/**
 * Contains comparators used on a {@link Category}.
 */
public enum CategoryComparator implements Comparator<Category>
{
    /**
     * Sort using ID of the category.
     */
    ID_SORT
    {
        @Override
        public int compare(final Category o1, final Category o2)
        {
            // Equal IDs under PRIMARY strength can differ in case or accents, so a sort keeps
            // their input order.
            return _collator.compare(o1.getId(), o2.getId());
        }
    },
    /**
     * Sort using Name of the category.
     */
    NAME_SORT
    {
        @Override
        public int compare(final Category o1, final Category o2)
        {
            return _collator.compare(o1.getName(), o2.getName());
        }
    };

    /**
     * One collator shared by both orders; PRIMARY strength ignores case and accents, so "Cafe" and
     * "café" compare equal. Collator is not thread-safe, so concurrent sorts share its state.
     */
    private static final Collator _collator = Collator.getInstance();

    static
    {
        _collator.setStrength(Collator.PRIMARY);
    }
}

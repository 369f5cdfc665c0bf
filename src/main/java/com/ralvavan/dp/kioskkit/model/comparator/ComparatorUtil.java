/*
 * Builds composite comparators: one that chains several comparators, one that reverses a
 * comparator, and one that chains ComparatorCriteria entries, each with its own direction. A
 * shared collator is also exposed for callers.
 */
package com.ralvavan.dp.kioskkit.model.comparator;

import java.text.Collator;
import java.util.Comparator;

/**
 * Used to compose comparators.
 */
public class ComparatorUtil
{
    /**
     * Primary strength makes comparisons ignore case and accents, so "Ete" and "été" tie. The
     * collator uses the default locale at class load.
     */
    public static final Collator collator = Collator.getInstance();
    
    static {
        collator.setStrength(Collator.PRIMARY);
    }
    
    /**
     * Returns a non null order compare result with this multiple Comparators.
     * 
     * @param comparators list of comparators
     * @return result of compare with comparators or 0
     */
    public static <T extends Object> Comparator<T> getComparator(final Comparator<T>... comparators)
    {
        return new Comparator<T>()
        {
            @Override
            public int compare(final T object1, final T object2)
            {
                // With no comparators the loop never runs, so every pair ties. With (name, id),
                // the names "abc" and "ABC" tie under a primary-strength name comparator, so the
                // id decides.
                int ret = 0;
                for (int i = 0; i < comparators.length; i++)
                {
                    Comparator<T> Comparator = comparators[i];
                    ret = Comparator.compare(object1, object2);

                    if (ret != 0)
                    {
                        break;
                    }
                }
                return ret;
            }
        };
    }

    /**
     * Switch compare order with a Comparator.
     * 
     * @param comparator the Comparator
     * @return the inverse order Comparator
     */
    public static <T> Comparator<T> descendingOrder(final Comparator<T> comparator)
    {
        return new Comparator<T>()
        {
            @Override
            public int compare(final T object1, final T object2)
            {
                // Negates the wrapped result, so -3 becomes 3 and 0 stays 0.
                return comparator.compare(object1, object2) * -1;
            }
        };
    }

    public static <T> Comparator<T> getComparator(final ComparatorCriteria<T>... criterias)
    {
        return new Comparator<T>() {
            @Override
            public int compare(final T object1, final T object2)
            {
                int ret = 0;
                for (final ComparatorCriteria<T> criteria : criterias)
                {
                    if (criteria.isAscending()) {
                        ret = criteria.getComparator().compare(object1, object2);
                    } else {
                        // Descending order swaps the arguments instead of negating. The criteria
                        // fields are read on every comparison, so a later change to a criteria
                        // takes effect.
                        ret = criteria.getComparator().compare(object2, object1);
                    }
                    if (ret != 0)
                    {
                        break;
                    }
                }
                return ret;
            }
        };
    }
}

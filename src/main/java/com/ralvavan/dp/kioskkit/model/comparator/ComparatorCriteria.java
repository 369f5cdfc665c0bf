package com.ralvavan.dp.kioskkit.model.comparator;

import java.util.Comparator;

/**
 * Used to set some sort criteria on a comparator.
 */
public class ComparatorCriteria<T>
{
    /**
     * Paired with a direction so ComparatorUtil can reverse by swapping arguments instead of
     * negating.
     */
    private Comparator<T> _comparator;
    private boolean _isAscending;
    
    /**
     * Defaults to ascending.
     */
    public ComparatorCriteria(final Comparator<T> comparator)
    {
        _comparator = comparator;
        _isAscending = true;
    }
    
    public ComparatorCriteria(final Comparator<T> comparator, final boolean isAscending)
    {
        _comparator = comparator;
        _isAscending = isAscending;
    }

    /**
     * @return the _isAscending
     */
    public boolean isAscending()
    {
        return _isAscending;
    }

    /**
     * Set the sorting order of the criteria.
     * 
     * @param isAscending Ascending if true, descending if false
     * @return This
     */
    public ComparatorCriteria<T> setIsAscending(final boolean isAscending)
    {
        // Returns this so calls can be chained.
        this._isAscending = isAscending;
        return this;
    }

    /**
     * @return the _comparator
     */
    public Comparator<T> getComparator()
    {
        return _comparator;
    }

    /**
     * Set the comparator to use.
     * 
     * @param comparator The comparator
     * @return This
     */
    public ComparatorCriteria<T> setComparator(Comparator<T> comparator)
    {
        this._comparator = comparator;
        return this;
    }
    
    
}

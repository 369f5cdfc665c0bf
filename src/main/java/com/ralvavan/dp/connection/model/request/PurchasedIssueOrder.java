package com.ralvavan.dp.connection.model.request;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * Object for send the request for getting a sorted list of favorites issue
 */
public class PurchasedIssueOrder {

    /**
     * Ordering field
     */
    public final static String ORDER_FIELD = "field";
    /**
     * Ordering asc toString
     */
    public final static String ORDER_ASC = "asc";
    /**
     * Ascending value for asc field
     */
    public final static String ASC = "ASC";
    /**
     * Descending value for asc field
     */
    public static final String DESC = "DESC";
    /**
     * Column that serve to order the list
     */
    private PurchasedColumnOrderEnum _column;
    /**
     * Order ascending or descending
     */
    private boolean _isAscending;

    /**
     * Constructor
     *
     * @param column      column / field for order by
     * @param isAscending set the order is ascending or descending
     */
    public PurchasedIssueOrder(@NonNull PurchasedColumnOrderEnum column, boolean isAscending) {
        _column = column;
        _isAscending = isAscending;
    }

    /**
     * Return the string representation of column for this order
     *
     * @return the column order Enum in string
     */
    public String getColumnString() {
        // Returns the enum constant name (e.g. "publicationDate"), not the server value that
        // getName() returns.
        return _column.toString();
    }

    /**
     * Return if the order is ascending or descending
     *
     * @return true if ascending, false otherwise
     */
    public boolean getOrderAscBoolean() {
        return _isAscending;
    }

    /**
     * Return the string value to send in the order buildQuery
     *
     * @return ASC or DESC if ascending and descending
     */
    public String getOrderAscString() {
        return _isAscending ? ASC : DESC;
    }

    /**
     * Return a map that correspond to the object must
     *
     * @return a map containing the ordering field and ordering direction
     */
    public Map<String, String> getOrderMap() {
        Map<String, String> map = new HashMap<String, String>();
        // The map carries the server value, so publicationDate is sent as "publication_date".
        map.put(ORDER_FIELD, _column.getName());
        map.put(ORDER_ASC, getOrderAscString());
        return map;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PurchasedIssueOrder that = (PurchasedIssueOrder) o;

        if (_isAscending != that._isAscending) return false;
        // Enum constants are singletons, so == is enough here.
        return _column == that._column;

    }

    @Override
    public int hashCode() {
        int result = _column != null ? _column.hashCode() : 0;
        result = 31 * result + (_isAscending ? 1 : 0);
        return result;
    }

    /**
     * Column to make the order request
     */
    public enum PurchasedColumnOrderEnum {
        /**
         * Constant names and server values match except publicationDate, whose value is
         * "publication_date".
         */
        name("name"),
        availability("availability"),
        version("version"),
        publicationDate("publication_date");

        String _name;

        PurchasedColumnOrderEnum(String name) {
            _name = name;
        }

        /**
         * Get the string value to write in the map sent to the server
         *
         * @return column name
         */
        public String getName() {
            return _name;
        }
    }
}

/*
 * Holds one query condition whose attribute, comparator and value never change after construction.
 * The comparator is not checked here: ObjectCriteria rejects an unsupported one only when it
 * builds the SQL.
 */
package com.ralvavan.utils.dao;

public class QueryCondition implements IQueryCondition {

    private final String _attributeName;
    private final String _comparator;
    private final Object _value;

    public QueryCondition(String attributeName, String comparator, Object value) {
        _attributeName = attributeName;
        _comparator = comparator;
        _value = value;
    }

    @Override
    public String getAttributeName() {
        return _attributeName;
    }

    @Override
    public String getComparator() {
        return _comparator;
    }

    @Override
    public Object getValue() {
        return _value;
    }
}

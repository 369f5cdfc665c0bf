package com.ralvavan.utils.dao;

/**
 * One condition of a query: an attribute, a comparator named as in DynamoDB (EQ, NE, LT, LE, GT,
 * GE) and a value.
 */
public interface IQueryCondition {

    String getAttributeName();

    String getComparator();

    /**
     * For SQL, ObjectCriteria binds booleans as 1 or 0 and any other value as its text.
     */
    Object getValue();
}

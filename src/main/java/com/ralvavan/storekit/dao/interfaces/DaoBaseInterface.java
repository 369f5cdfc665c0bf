/*
 * Generic persistence contract shared by the store DAOs, for entity T with id type V, where
 * queries are equality matches built with ORMLite's QueryBuilder.
 */
package com.ralvavan.storekit.dao.interfaces;

import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

public interface DaoBaseInterface<T, V>
{
    void checkUiThread();

    void create(T item);
    void createOrUpdate(T item);
    void createOrUpdate(List<T> items);
    T createIfNotExists(T item);

    QueryBuilder<T, V> createQueryBuilder();
    List<T> queryEqual(QueryBuilder<T, V> queryBuilder);
    List<T> queryEqual(String columnName, Object value);

    int delete(String columnName, Object value);

    List<T> fetchAll();
    T findById(V id);
}

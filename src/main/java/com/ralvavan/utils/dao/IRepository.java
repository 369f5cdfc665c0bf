package com.ralvavan.utils.dao;

import java.util.List;

/**
 * Storage of objects of type A, local (SQLite) or distant (DynamoDB).
 */
public interface IRepository<A> {

    List<A> find(ObjectCriteria criteria);

    List<A> getAll();

    /**
     * save and delete report success through the returned boolean.
     */
    boolean save(A toSave);

    boolean delete(A toDelete);

    A findOneById(String id);

    A create();
}

/*
 * Wraps one ORMLite Dao for a single entity type and id type, built from a connection source and
 * entity class, and forwards each call to it. Query methods build a QueryBuilder from equality
 * maps, ranges, ordering and limits, then run the prepared query. Failures are caught inside each
 * method, so callers only see the fallback value: an empty list, zero, or null for single objects,
 * foreign collections and raw results.
 */
package com.ralvavan.dp.reader.annotations.oldbookmarks.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Wraps an ORMLite Dao and turns every SQLException into a printed stack trace plus a default
 * return value, so callers cannot tell failure from an empty result, except for fetchAll, which
 * returns null on failure.
 */
public class SuperDao<T, V>
{
    /**
     * Set once by the constructor and shared by every method; it stays null if createDao throws.
     */
    private Dao<T, V> dao;

    public SuperDao(ConnectionSource connectionSource, Class<T> entityType)
    {
        super();

        try
        {
            this.dao = DaoManager.createDao(connectionSource, entityType);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }

    public ForeignCollection<?> getEmptyForeignCollection(String collectionName)
    {
        ForeignCollection<?> foreignCollection = null;

        try
        {
            // Gives an empty collection for the named foreign-collection field, which can be
            // filled and attached to an entity. Null is returned if the call fails.
            foreignCollection = this.dao.getEmptyForeignCollection(collectionName);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        return foreignCollection;
    }

    public void create(T entity)
    {
        try
        {
            this.dao.create(entity);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }

    public void createOrUpdate(T entity)
    {
        try
        {
            // ORMLite inserts the row when no row has the entity's id, and updates it otherwise.
            this.dao.createOrUpdate(entity);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }

    public void update(T entity)
    {

        try
        {
            this.dao.update(entity);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }

    public void refresh(T entity)
    {

        try
        {
            // Reloads the entity's fields from the stored row with the same id.
            this.dao.refresh(entity);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }

    public void delete(T entity)
    {

        try
        {
            this.dao.delete(entity);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }

    public List<T> queryEqual(String column, Object object)
    {
        // Starts as an empty list, so a failed query returns an empty list instead of null.
        List<T> results = new ArrayList<T>();

        try
        {
            QueryBuilder<T, V> builder = this.dao.queryBuilder();
            builder.where().eq(column, object);
            PreparedQuery<T> preparedQuery = builder.prepare();
            results = this.dao.query(preparedQuery);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return results;
    }

    public long countQuery(HashMap<String, String> hashmapEqual)
    {
        // Stays 0 when the query fails, so zero also stands for failure.
        long count = 0;
        try
        {
            QueryBuilder<T, V> builder = this.dao.queryBuilder();

            Iterator<String> iter = hashmapEqual.keySet().iterator();
            while (iter.hasNext())
            {
                String key =  iter.next();
                Object object = hashmapEqual.get(key);
                // Each map entry adds an equality test of the key column against its string value.
                builder.where().eq(key, object);
            }

            PreparedQuery<T> preparedQuery = builder.prepare();
            // countOf runs the prepared query as a row count, not as a fetch of rows.
            count = this.dao.countOf(preparedQuery);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return count;
    }

    public GenericRawResults<String[]> queryRaw(String query, String... arguments)
    {
        GenericRawResults<String[]> rawResults = null;
        try
        {
            // The arguments fill the query's ? placeholders in order, and each row comes back as
            // an array of column strings. The returned results hold a database cursor and should
            // be closed by the caller.
            rawResults = this.dao.queryRaw(query, arguments);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return rawResults;
    }

    public GenericRawResults<Object[]> queryRaw(String query, DataType[] columnTypes, String... arguments)
    {
        GenericRawResults<Object[]> rawResults = null;
        try
        {
            // columnTypes gives the data type of each selected column, so each row's values are
            // converted into an Object array.
            rawResults = this.dao.queryRaw(query, columnTypes , arguments);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return rawResults;
    }

    public GenericRawResults<T> queryRaw(String query, RawRowMapper<T> mapper, String... arguments)
    {
        GenericRawResults<T> rawResults = null;
        try
        {
            // The mapper turns each raw row into one entity of type T.
            rawResults = this.dao.queryRaw(query,mapper, arguments);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return rawResults;
    }

    @SuppressWarnings("unchecked")
    public List<T> query(HashMap<String, Object> hashmapEqual, String orderColumn, boolean ascending, Long limit)
    {
        List<T> results = new ArrayList<T>();

        try
        {
            QueryBuilder<T, V> builder = this.dao.queryBuilder();

            // With an empty map no where clause is added, so every row matches before ordering and
            // limit.
            if (!hashmapEqual.isEmpty())
            {
                Where<T, V> where = builder.where();
                Iterator<String> iterator = hashmapEqual.keySet().iterator();

                while (iterator.hasNext())
                {
                    String key = iterator.next();
                    Object object = hashmapEqual.get(key);
                    where.eq(key, object);

                    // Adds and() only between clauses, never after the last one: keys a and b give
                    // "a = ? AND b = ?".
                    if (iterator.hasNext())
                    {
                        where.and();
                    }
                }
            }

            if (orderColumn != null)
            {
                builder.orderBy(orderColumn, ascending);
            }

            // A null, zero or negative limit leaves the result unlimited.
            if (limit != null && limit > 0)
            {
                builder.limit(limit);
            }

            PreparedQuery<T> preparedQuery = builder.prepare();
            results = this.dao.query(preparedQuery);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return results;
    }


    public List<T> query(HashMap<String, Object> hashmapEqual)
    {
        // Passing null as the order column and -1 as the limit returns every matching row in no
        // set order.
        return this.query(hashmapEqual, null, false, (long)-1);
    }


    public List<T> queryBetween(String column, Object low, Object high,
                                String orderColumn, boolean ascending, Long limit)
    {
        List<T> results = new ArrayList<T>();

        try
        {
            QueryBuilder<T, V> builder = this.dao.queryBuilder();
            // SQL BETWEEN includes both ends, so a row equal to low or high is returned.
            builder.where().between(column, low, high);
            if (orderColumn != null)
            {
                builder.orderBy(orderColumn, ascending);
            }

            if (limit != null && limit > 0)
            {
                builder.limit(limit);
            }

            PreparedQuery<T> preparedQuery = builder.prepare();
            results = this.dao.query(preparedQuery);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return results;
    }

    public T getItemWithId(V identifier)
    {
        T entity = null;

        try
        {
            // queryForId returns null when no row has the identifier, so null stands for both a
            // missing row and a failure.
            entity = this.dao.queryForId(identifier);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }

        return entity;
    }

    /**
     * Returns null when the query fails.
     */
    public List<T> fetchAll()
    {
        // Starts as null, unlike the other list queries, so a caller can tell a failed read from
        // an empty table.
        List<T> results = null;

        try
        {
            results = this.dao.queryForAll();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return results;
    }

}

/*
 * Holds one process-wide DatabaseManager that wraps the AnnotationDataBridge obtained from a
 * Context and hands out repositories built over that bridge. getInstance creates it lazily on its
 * first call, and release clears the static reference so the next getInstance builds a fresh one.
 * Each repository getter builds a new repository object on every call, pairing the shared bridge
 * with a mapper; annotations use SqlPDFTextAnnotationMapper with the annotation table description.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.data;

import android.content.Context;

import com.ralvavan.dp.reader.model.annotations.data.AnnotationDataBridge;
import com.ralvavan.dp.reader.model.annotations.data.IDataBaseManager;
import com.ralvavan.dp.reader.model.annotations.data.Repository;
import com.ralvavan.dp.reader.model.annotations.data.SqlApplicationCachesMapper;
import com.ralvavan.dp.reader.model.annotations.data.SqlReferenceCachesMapper;

public class DatabaseManager implements IDataBaseManager
{
    public static DatabaseManager _instance;
    AnnotationDataBridge _database;

    private DatabaseManager(Context context)
    {
        _database = AnnotationDataBridge.getInstance(context);
    }

    public static DatabaseManager getInstance(Context context)
    {
        // Only the Context from the first call after startup or after release is used; contexts
        // passed on later calls are ignored.
        if (_instance == null)
        {
            _instance = new DatabaseManager(context);
        }
        return _instance;
    }

    @Override
    public AnnotationDataBridge getDatabase()
    {
        return _database;
    }

    @Override
    public Repository getAnnotationRepository()
    {
        return new Repository<>(_database, new SqlPDFTextAnnotationMapper(),
                new Repository.AnnotationTableDescription());
    }

    @Override
    public Repository.ReferenceCachesRepository getReferenceCachesRepository() {
        return new Repository.ReferenceCachesRepository(_database, new SqlReferenceCachesMapper());
    }

    @Override
    public Repository.ApplicationCachesRepository getApplicationCachesRepository() {
        return new Repository.ApplicationCachesRepository(_database, new SqlApplicationCachesMapper());
    }

    @Override
    public void deleteDatabase() {
        _database.deleteDatabase();
    }

    public static void release()
    {
        _instance = null;
    }
}

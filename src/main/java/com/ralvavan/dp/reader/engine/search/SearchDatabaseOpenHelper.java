/*
 * Opens the search SQLite database at a path given by the caller and builds its schema from an SQL
 * script. SQLiteOpenHelper calls onCreate for a new database and onUpgrade when the stored version
 * is older than DB_VERSION. The upgrade drops the known triggers, views and tables and reruns the
 * creation script, so existing search data is rebuilt rather than migrated.
 */
package com.ralvavan.dp.reader.engine.search;

import android.content.Context;

import java.io.IOException;

import org.sqlite.database.sqlite.SQLiteDatabase;
import org.sqlite.database.sqlite.SQLiteOpenHelper;

/**
 * {@link SQLiteOpenHelper} used to create the SearchDatabase if needed.
 * 
 */
public class SearchDatabaseOpenHelper extends SQLiteOpenHelper
{
    private Context _context;

    /**
     * Raising this number sends existing databases through onUpgrade, which wipes and recreates
     * them.
     */
    private final static int DB_VERSION = 38;

    public SearchDatabaseOpenHelper(Context context, String searchDatabasePath)
    {
        super(context.getApplicationContext(), searchDatabasePath, null, DB_VERSION);
        _context = context.getApplicationContext();

    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        executeDDL(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // drop if exist
        dropIfExists(db);
        // create Db
        onCreate(db);
    }

    /**
     * Drop tables used in the search database.
     * 
     * @param db - {@link SQLiteDatabase} in which to drop tables.
     */
    private void dropIfExists(SQLiteDatabase db)
    {
        // IF EXISTS keeps each drop from failing when the current schema lacks that object.
        db.execSQL("DROP TRIGGER IF EXISTS Page_DELETE");
        db.execSQL("DROP TRIGGER IF EXISTS FTSData_INSERT");
        db.execSQL("DROP TRIGGER IF EXISTS FTSData_DELETE");
        db.execSQL("DROP VIEW IF EXISTS FTSData");
        db.execSQL("DROP VIEW IF EXISTS FTSDataView");
        db.execSQL("DROP TABLE IF EXISTS FTSData");
        db.execSQL("DROP TABLE IF EXISTS PageContent");
        db.execSQL("DROP TABLE IF EXISTS Page");
        db.execSQL("DROP TABLE IF EXISTS Layout");
    }

    private void executeDDL(SQLiteDatabase db)
    {
        try
        {
            // A failure to read the script is only printed and not rethrown, so onCreate still
            // returns normally.
            DbUtils.executeSqlScript(_context, db, "com/ralvavan/dp/reader/engine/search/documentDB.sql");
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

}

/*
 * Creates, opens and upgrades the centralized index database file, building its schema from a
 * bundled SQL script. The file is centralizedIndex.db, placed under the publication path when one
 * is given. Foreign key enforcement is switched on for each writable connection.
 */
package com.ralvavan.dp.reader.engine.search;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import org.sqlite.database.sqlite.SQLiteDatabase;
import org.sqlite.database.sqlite.SQLiteOpenHelper;

/**
 * This class helps open, create, and upgrade the database file.
 */
public class KioskSearchDatabaseOpenHelper extends SQLiteOpenHelper
{
    private static final String DATABASE_DIR_NAME = "databases";

    // Database name, including the ".db" extension.
    private static final String DATABASE_NAME = "centralizedIndex.db";

    /**
     * Any change to this number makes onUpgrade drop and rebuild the schema, which discards all
     * indexed issues.
     */
    private static final int DATABASE_VERSION = 42;

    private Context _context;

    /**
     * Constructor takes and saves the application context in order to access resources.
     */
    public KioskSearchDatabaseOpenHelper(Context context)
    {
        super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
        _context = context.getApplicationContext();
    }

    public KioskSearchDatabaseOpenHelper(Context context, String publicationPath)
    {
        super(context.getApplicationContext(), publicationPath + File.separator + DATABASE_NAME, null, DATABASE_VERSION);
        _context = context.getApplicationContext();
    }

    @Override
    public void onOpen(SQLiteDatabase db)
    {
        super.onOpen(db);
        // Enable foreign key constraints
        if (!db.isReadOnly())
        {
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        executeDDL(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        dropIfExists(db);

        onCreate(db);
    }

    /**
     * Drop all objects if exists (Reversed order)
     */
    public void dropIfExists(SQLiteDatabase sqlLiteDatabase)
    {
        // Triggers and views are dropped before the tables they use, and Indexed is dropped last.
        sqlLiteDatabase.execSQL("DROP TRIGGER IF EXISTS Text_DELETE");
        sqlLiteDatabase.execSQL("DROP TRIGGER IF EXISTS Indexed_DELETE");

        sqlLiteDatabase.execSQL("DROP TRIGGER IF EXISTS FTSData_INSERT");
        sqlLiteDatabase.execSQL("DROP TRIGGER IF EXISTS FTSData_DELETE");
        sqlLiteDatabase.execSQL("DROP VIEW IF EXISTS FTSData");
        sqlLiteDatabase.execSQL("DROP VIEW IF EXISTS FTSDataView");
        sqlLiteDatabase.execSQL("DROP TABLE IF EXISTS FTSData");

        sqlLiteDatabase.execSQL("DROP TABLE IF EXISTS TextContent");
        sqlLiteDatabase.execSQL("DROP TABLE IF EXISTS Text");

        sqlLiteDatabase.execSQL("DROP TABLE IF EXISTS Page");
        sqlLiteDatabase.execSQL("DROP TABLE IF EXISTS Layout");

        sqlLiteDatabase.execSQL("DROP TABLE IF EXISTS Indexed");
    }

    private void executeDDL(SQLiteDatabase db)
    {
        try
        {
            // An IOException from the script is only printed, so creation still completes.
            DbUtils.executeSqlScript(_context, db, "sql/CentralizedIndexDB.sql");
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

}

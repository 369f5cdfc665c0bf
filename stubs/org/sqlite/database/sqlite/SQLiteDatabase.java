// Stand-in for org.sqlite.database.sqlite.SQLiteDatabase of the SQLite Android bindings (native
// library sqliteX), which no registry serves: each call is handed on to android.database.sqlite.
package org.sqlite.database.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Wraps an android.database.sqlite.SQLiteDatabase and passes each call, with its arguments
 * unchanged, straight to it, so the platform database's results and exceptions apply. openDatabase
 * opens the platform database and then wraps it.
 */
public final class SQLiteDatabase
{
    public static final int NO_LOCALIZED_COLLATORS = android.database.sqlite.SQLiteDatabase.NO_LOCALIZED_COLLATORS;

    final android.database.sqlite.SQLiteDatabase _db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db)
    {
        _db = db;
    }

    public static SQLiteDatabase openDatabase(String path, android.database.sqlite.SQLiteDatabase.CursorFactory factory, int flags)
    {
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, factory, flags));
    }

    public void execSQL(String sql)
    {
        _db.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs)
    {
        _db.execSQL(sql, bindArgs);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs)
    {
        return _db.rawQuery(sql, selectionArgs);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy)
    {
        return _db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public long insert(String table, String nullColumnHack, ContentValues values)
    {
        return _db.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs)
    {
        return _db.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs)
    {
        return _db.delete(table, whereClause, whereArgs);
    }

    public void beginTransaction()
    {
        _db.beginTransaction();
    }

    public void setTransactionSuccessful()
    {
        _db.setTransactionSuccessful();
    }

    public void endTransaction()
    {
        _db.endTransaction();
    }

    public boolean isOpen()
    {
        return _db.isOpen();
    }

    public boolean isReadOnly()
    {
        return _db.isReadOnly();
    }

    public void close()
    {
        _db.close();
    }
}

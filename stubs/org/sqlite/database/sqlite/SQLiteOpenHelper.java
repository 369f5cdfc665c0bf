// Stand-in for org.sqlite.database.sqlite.SQLiteOpenHelper of the SQLite Android bindings (native
// library sqliteX), which no registry serves: android.database.sqlite.SQLiteOpenHelper opens, creates
// and upgrades the database, and its callbacks reach the subclass with the wrapped database.
package org.sqlite.database.sqlite;

import android.content.Context;

public abstract class SQLiteOpenHelper
{
    private final android.database.sqlite.SQLiteOpenHelper _helper;
    private SQLiteDatabase _database;

    /**
     * The factory here is the platform CursorFactory type, whereas the real bindings take their
     * own SQLiteDatabase.CursorFactory.
     */
    public SQLiteOpenHelper(Context context, String name, android.database.sqlite.SQLiteDatabase.CursorFactory factory, int version)
    {
        _helper = new android.database.sqlite.SQLiteOpenHelper(context, name, factory, version)
        {
            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db)
            {
                SQLiteOpenHelper.this.onCreate(wrap(db));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion)
            {
                SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
            }

            @Override
            public void onOpen(android.database.sqlite.SQLiteDatabase db)
            {
                SQLiteOpenHelper.this.onOpen(wrap(db));
            }
        };
    }

    private synchronized SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db)
    {
        // One wrapper per opened database, so the callbacks and getWritableDatabase hand out the same object.
        if (_database == null || _database._db != db)
        {
            _database = new SQLiteDatabase(db);
        }
        return _database;
    }

    public SQLiteDatabase getWritableDatabase()
    {
        return wrap(_helper.getWritableDatabase());
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public void onOpen(SQLiteDatabase db)
    {
    }
}

/*
 * Opens the single SQLite file that holds the annotations table and the two cache tables, and
 * builds each table from a TableDescription. The constructor fills the description list before
 * SQLiteOpenHelper can call onCreate. That call happens lazily on the first getReadableDatabase or
 * getWritableDatabase, so the tables are known by then. onCreate runs every description's create
 * statement, and onUpgrade drops those tables and recreates them. Repositories share the helper
 * obtained through getInstance, and renderCreateTableStatement turns a description's column map
 * into SQL.
 */
package com.ralvavan.dp.reader.model.annotations.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AnnotationDataBridge extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "ralvavan_pdf_text_annotation.db";

    /**
     * Shared instance handed out by getInstance; it is built from the application context so it
     * does not keep an Activity alive.
     */
    private static AnnotationDataBridge _sInstance;

    private Context _context;

    /**
     * Schema version passed to SQLiteOpenHelper; raising it makes existing installs run onUpgrade,
     * which discards every stored row in the listed tables.
     */
    private static final int VERSION = 29;

    /**
     * Tables this helper creates and drops; a table left out of this list is neither created by
     * onCreate nor dropped by onUpgrade.
     */
    protected List<TableDescription> _tables;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized AnnotationDataBridge getInstance(Context context) {
        if (_sInstance == null) {
            _sInstance = new AnnotationDataBridge(context.getApplicationContext());
        }
        return _sInstance;
    }

    public AnnotationDataBridge(Context context) {
        super(context.getApplicationContext(), DATABASE_NAME, null, VERSION);
        _context = context.getApplicationContext();
        initDescriptions();
    }

    private void initDescriptions() {
        _tables = new ArrayList<TableDescription>();
        _tables.add(new Repository.AnnotationTableDescription());
        _tables.add(new Repository.ReferenceCachesTableDescription());
        _tables.add(new Repository.ApplicationCachesTableDescription());
    }

    /* (non-Javadoc)
     * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        for (TableDescription tableDescription : _tables) {
            db.execSQL(tableDescription.getCreateStatement());
        }
    }

    /* (non-Javadoc)
     * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (TableDescription tableDescription : _tables) {
            // Nothing is migrated: every described table is dropped before being rebuilt, whatever
            // the old and new versions are.
            db.execSQL("drop table if exists " + tableDescription.getTableName());
        }
        onCreate(db);
    }

    /**
     * Schema of one table. The id column is what findOneById looks up, while the primary key
     * column is what delete matches and what a replacing insert conflicts on; the two can differ.
     */
    public interface TableDescription {
        String getTableName();

        String getIdColumnName();

        String getPrimaryKeyColumnName();

        String getCreateStatement();

        Map<String, String> getColumns();
    }

    public interface QueryCallback<T> {
        void onResult(T result);
    }

    /**
     * Builds "create table <name> ( ", then "<column> <type>" pairs joined by commas, then " );".
     * Column order follows the map's iteration order, which for the HashMap used by every
     * description here is not the order of insertion.
     */
    public static String renderCreateTableStatement(TableDescription tableDescription) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("create table ");
        stringBuilder.append(tableDescription.getTableName());
        stringBuilder.append(" ( ");

        for (Map.Entry<String, String> column : tableDescription.getColumns().entrySet()) {
            stringBuilder.append(column.getKey()).append(" ").append(column.getValue()).append(",");
        }

        if (stringBuilder.length() > 0 && stringBuilder.deleteCharAt(stringBuilder.length() - 1).equals(',')) {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }

        stringBuilder.append(" );");
        return stringBuilder.toString();
    }

    /**
     * Removes the file named DATABASE_NAME through the application context.
     */
    public void deleteDatabase() {
            _context.deleteDatabase(DATABASE_NAME);
    }
}

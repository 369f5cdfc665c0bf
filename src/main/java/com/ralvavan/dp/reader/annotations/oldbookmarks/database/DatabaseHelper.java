package com.ralvavan.dp.reader.annotations.oldbookmarks.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ralvavan.dp.reader.annotations.oldbookmarks.model.Bookmark;
import com.ralvavan.dp.reader.annotations.oldbookmarks.model.BookmarkIssue;
import com.ralvavan.dp.reader.annotations.oldbookmarks.model.BookmarkNote;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.sql.SQLException;

/**
 * ORMLite helper for the legacy bookmarks database, used only to read old data before deletion.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "AFbookmarks.db";
    /**
     * Any version change drops and recreates all three tables, so old rows do not survive an
     * upgrade.
     */
    private static final int DATABASE_VERSION = 22;
    /**
     * The singleton and DAOs are static and never reset, so they outlive the database file being
     * deleted.
     */
    private static DatabaseHelper _instance;

    private static SuperDao<Bookmark, String> _bookmarkDao = null;
    private static SuperDao<BookmarkNote, String> _bookmarkNoteDao = null;
    private static SuperDao<BookmarkIssue, String> _bookmarkIssueDao = null;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Returns the DatabaseHelper singleton, creating it on first call
     */
    public static DatabaseHelper getInstance(Context context) {
        // Not synchronized; concurrent first calls can create two helpers.
        if (_instance == null)
            _instance = new DatabaseHelper(context);
        return _instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource source) {
        try {
            TableUtils.createTable(connectionSource, Bookmark.class);
            TableUtils.createTable(connectionSource, BookmarkNote.class);
            TableUtils.createTable(connectionSource, BookmarkIssue.class);
        } catch (SQLException e) {
            // Table creation errors are only printed; the database can be left with some tables
            // missing.
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource source, int oldVersion, int newVersion) {
        try {
            // The last argument ignores errors for tables that do not exist.
            TableUtils.dropTable(connectionSource, Bookmark.class, true);
            TableUtils.dropTable(connectionSource, BookmarkNote.class, true);
            TableUtils.dropTable(connectionSource, BookmarkIssue.class, true);
            onCreate(database);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the Database Access Object (DAO) for our Bookmark class. It will check to see if it's been created first
     *
     * @return the DAO object
     */
    public SuperDao<Bookmark, String> getBookmarkDao() {
        // Created lazily against the first helper's connection source and then reused for the life
        // of the process.
        if (_bookmarkDao == null) {
            _bookmarkDao = new SuperDao<Bookmark, String>(connectionSource, Bookmark.class);
        }
        return _bookmarkDao;
    }

    /**
     * Returns the Database Access Object (DAO) for our BookmarkNote class. It will check to see if it's been created first
     *
     * @return the DAO object
     */
    public SuperDao<BookmarkNote, String> getBookmarkNoteDao() {
        if (_bookmarkNoteDao == null) {
            _bookmarkNoteDao = new SuperDao<BookmarkNote, String>(connectionSource, BookmarkNote.class);
        }
        return _bookmarkNoteDao;
    }

    /**
     * Returns the Database Access Object (DAO) for our BookmarkIssue class. It will check to see if it's been created first
     *
     * @return the DAO object
     */
    public SuperDao<BookmarkIssue, String> getBookmarkIssueDao() {
        if (_bookmarkIssueDao == null) {
            _bookmarkIssueDao = new SuperDao<BookmarkIssue, String>(connectionSource, BookmarkIssue.class);
        }
        return _bookmarkIssueDao;
    }

    public static boolean exists(Context context) {
        // Checks for the file directly, so this does not open or create the database the way
        // getInstance would.
        File f = context.getDatabasePath(DATABASE_NAME);
        return f.exists();
    }

    public static void delete(Context context) {
        if (exists(context)) {
            context.deleteDatabase(DATABASE_NAME);
        }
    }
}

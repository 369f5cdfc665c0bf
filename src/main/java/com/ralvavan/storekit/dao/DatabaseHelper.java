/*
 * Creates and upgrades the ORMLite SQLite database that stores store models and their element
 * types, with one table per entity class. On first creation onCreate builds all ten tables. On an
 * upgrade, onUpgrade drops every table and builds them again, so stored rows are discarded rather
 * than migrated. In both methods a SQLException is only printed and is not passed on to the
 * caller.
 */
package com.ralvavan.storekit.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ralvavan.storekit.entity.StoreElementBanner;
import com.ralvavan.storekit.entity.StoreElementCard;
import com.ralvavan.storekit.entity.StoreElementGrid;
import com.ralvavan.storekit.entity.StoreElementList;
import com.ralvavan.storekit.entity.StoreElementMediaBanner;
import com.ralvavan.storekit.entity.StoreElementNative;
import com.ralvavan.storekit.entity.StoreElementPager;
import com.ralvavan.storekit.entity.StoreElementSubscription;
import com.ralvavan.storekit.entity.StoreElementVideo;
import com.ralvavan.storekit.entity.StoreModel;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "store_model.db";
    /**
     * Raising this number makes onUpgrade run on existing installs, and onUpgrade empties every
     * table by dropping and recreating it.
     */
    private static final int DATABASE_VERSION = 8;

    public DatabaseHelper(Context context) {
        // Passing null as the CursorFactory makes SQLite use its default cursor.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, StoreModel.class);
            TableUtils.createTable(connectionSource, StoreElementBanner.class);
            TableUtils.createTable(connectionSource, StoreElementList.class);
            TableUtils.createTable(connectionSource, StoreElementPager.class);
            TableUtils.createTable(connectionSource, StoreElementNative.class);
            TableUtils.createTable(connectionSource, StoreElementVideo.class);
            TableUtils.createTable(connectionSource, StoreElementMediaBanner.class);
            TableUtils.createTable(connectionSource, StoreElementGrid.class);
            TableUtils.createTable(connectionSource, StoreElementCard.class);
            TableUtils.createTable(connectionSource, StoreElementSubscription.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // The element tables are dropped first and StoreModel last. The true flag tells
            // ORMLite to ignore errors, so a table that does not exist does not stop the upgrade.
            TableUtils.dropTable(connectionSource, StoreElementSubscription.class, true);

            TableUtils.dropTable(connectionSource, StoreElementBanner.class, true);
            TableUtils.dropTable(connectionSource, StoreElementList.class, true);
            TableUtils.dropTable(connectionSource, StoreElementPager.class, true);
            TableUtils.dropTable(connectionSource, StoreElementNative.class, true);
            TableUtils.dropTable(connectionSource, StoreElementVideo.class, true);
            TableUtils.dropTable(connectionSource, StoreElementMediaBanner.class, true);
            TableUtils.dropTable(connectionSource, StoreElementGrid.class, true);
            TableUtils.dropTable(connectionSource, StoreElementCard.class, true);

            TableUtils.dropTable(connectionSource, StoreModel.class, true);

            // This is the single-argument onCreate from the ORMLite base class. It takes a
            // connection source for this database and calls the two-argument onCreate above, which
            // recreates every table.
            onCreate(sqLiteDatabase);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Gives the pager store element its own ORMLite table, StoreElementPager, with no fields or logic
 * of its own.
 */
package com.ralvavan.storekit.entity;

import com.ralvavan.storekit.entity.interfaces.StoreElementPagerInterface;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = StoreElementPager.DB_TABLE_NAME)
public class StoreElementPager extends StoreElement implements StoreElementPagerInterface {

    public static final String DB_TABLE_NAME = "StoreElementPager";
}

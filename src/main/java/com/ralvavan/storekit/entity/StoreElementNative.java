/*
 * Gives a store element kind its own ORMLite table, StoreElementNative, with no fields or
 * behaviour beyond the parent element.
 */
package com.ralvavan.storekit.entity;

import com.ralvavan.storekit.entity.interfaces.StoreElementNativeInterface;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = StoreElementNative.DB_TABLE_NAME)
public class StoreElementNative extends StoreElement implements StoreElementNativeInterface {

    public static final String DB_TABLE_NAME = "StoreElementNative";
}

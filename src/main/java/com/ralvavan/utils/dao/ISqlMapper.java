package com.ralvavan.utils.dao;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Converts objects of type A to and from the rows of their SQLite table.
 */
public interface ISqlMapper<A> {

    ContentValues createSaveValues(A obj);

    /**
     * The object's own id; the row key comes from getInternalId.
     */
    String getId(A obj);

    A convert(Cursor from);

    A create();

    /**
     * The primary key of the row holding the object.
     */
    String getInternalId(A obj);
}

/*
 * Maps application-cache beans to and from local database rows with two columns: "id", holding the
 * app id and user id joined by "#", and "synchronization_date". convert builds a
 * DynamoApplicationCachesRepository.ApplicationCaches bean from the current cursor row, and
 * getInternalId reuses the same composite id.
 */
package com.ralvavan.dp.annotations.dynamodb;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralvavan.dp.reader.model.annotations.IApplicationCaches;
import com.ralvavan.utils.dao.ISqlMapper;

public class SqlDynamoApplicationCachesMapper implements ISqlMapper<IApplicationCaches> {

    @Override
    public ContentValues createSaveValues(IApplicationCaches obj) {

        ContentValues cv = new ContentValues();

        cv.put("id", getId(obj));
        cv.put("synchronization_date", obj.getSynchronizationDate());
        return cv;
    }

    @Override
    public String getId(IApplicationCaches obj) {
        // E.g. "a1" and "u7" give "a1#u7"; a null part becomes the text "null".
        return obj.getAppId() + "#" + obj.getUserId();
    }

    @Override
    public IApplicationCaches convert(Cursor from) {

        IApplicationCaches applicationCaches = new DynamoApplicationCachesRepository.ApplicationCaches();

        int idIndex = from.getColumnIndex("id");
        // The id column must be non-null; a value without exactly two "#" parts leaves the app and
        // user ids null.
        String ids[] = from.getString(idIndex).split("#");

        if (ids.length == 2) {
            applicationCaches.setAppId(ids[0]);
            applicationCaches.setUserId(ids[1]);
        }

        int modificationDateIndex = from.getColumnIndex("synchronization_date");
        applicationCaches.setSynchronizationDate(from.getLong(modificationDateIndex));

        return applicationCaches;
    }

    @Override
    public IApplicationCaches create() {
        return new DynamoApplicationCachesRepository.ApplicationCaches();
    }

    @Override
    public String getInternalId(IApplicationCaches obj) {
        return getId(obj);
    }
}

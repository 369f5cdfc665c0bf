/*
 * Maps application cache records to the applicationcaches table, keying each row by appId#userId;
 * app "a" and user "u7" give "a#u7". createSaveValues writes that key and the synchronization
 * date. convert reads only the synchronization date into a new object.
 */
package com.ralvavan.dp.reader.model.annotations.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralvavan.dp.reader.model.annotations.IApplicationCaches;
import com.ralvavan.utils.dao.ISqlMapper;

public class SqlApplicationCachesMapper implements ISqlMapper<IApplicationCaches> {
    @Override
    public ContentValues createSaveValues(IApplicationCaches obj) {
        ContentValues cv = new ContentValues();

        cv.put(Repository.ApplicationCachesTableDescription.COLUMN_ID,
                getId(obj));
        cv.put(Repository.ApplicationCachesTableDescription.COLUMN_SYNC_DATE,
                obj.getSynchronizationDate());

        return cv;
    }

    @Override
    public String getId(IApplicationCaches obj) {
        // Serves as both id and primary key, so saving another record for the same app and user
        // replaces the earlier row.
        return obj.getAppId() + "#" + obj.getUserId();
    }

    @Override
    public IApplicationCaches convert(Cursor from) {

        IApplicationCaches applicationCaches = new ApplicationCaches() {
        };


        int synchronizationDateIndex = from.getColumnIndex(Repository.ApplicationCachesTableDescription.COLUMN_SYNC_DATE);

        applicationCaches.setSynchronizationDate(from.getLong(synchronizationDateIndex));


        return applicationCaches;
    }

    @Override
    public IApplicationCaches create() {
        return new ApplicationCaches();
    }

    /**
     * Returns internal id, which is primary key
     */
    @Override
    public String getInternalId(IApplicationCaches obj) {
        return getId(obj);
    }
}

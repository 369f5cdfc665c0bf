/*
 * Maps reference cache records to the referencecaches table. The id joins app id and user id, and
 * the internal id, which is the primary key, appends the ref id. Saving the same app, user and ref
 * again therefore replaces that row. convert rebuilds a ReferenceCaches from the app id, user id,
 * ref id and modification date columns and does not read the two key columns, which are derived
 * from those values.
 */
package com.ralvavan.dp.reader.model.annotations.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralvavan.dp.reader.model.annotations.IReferenceCaches;
import com.ralvavan.dp.reader.model.annotations.ReferenceCaches;
import com.ralvavan.utils.dao.ISqlMapper;

public class SqlReferenceCachesMapper implements ISqlMapper<IReferenceCaches> {
    @Override
    public ContentValues createSaveValues(IReferenceCaches obj) {
        ContentValues cv = new ContentValues();

        cv.put(Repository.ReferenceCachesTableDescription.COLUMN_ID,
                getId(obj));
        cv.put(Repository.ReferenceCachesTableDescription.COLUMN_INTERNAL_ID,
                getInternalId(obj));

        cv.put(Repository.ReferenceCachesTableDescription.COLUMN_APP_ID,
                obj.getAppId());

        //user id
        cv.put(Repository.ReferenceCachesTableDescription.COLUMN_USER_ID,
                obj.getUserId());

        //ref id
        cv.put(Repository.ReferenceCachesTableDescription.COLUMN_REF_ID,
                obj.getRefId());


        cv.put(Repository.ReferenceCachesTableDescription.COLUMN_MODIF_DATE,
                obj.getModificationDate());

        return cv;
    }

    @Override
    public String getId(IReferenceCaches obj) {
        // Example: app "a" and user "u7" give "a#u7", shared by every ref cached for that pair.
        return obj.getAppId() + "#" + obj.getUserId();
    }

    @Override
    public IReferenceCaches convert(Cursor from) {

        IReferenceCaches referenceCaches = create();
        int appIdIndex = from.getColumnIndex(Repository.ReferenceCachesTableDescription.COLUMN_APP_ID);

        referenceCaches.setAppId(from.getString(appIdIndex));

        int userIdIndex = from.getColumnIndex(Repository.ReferenceCachesTableDescription.COLUMN_USER_ID);
        referenceCaches.setUserId(from.getString(userIdIndex));

        int refIdIndex = from.getColumnIndex(Repository.ReferenceCachesTableDescription.COLUMN_REF_ID);
        referenceCaches.setRefId(from.getString(refIdIndex));


        int modificationDateIndex = from.getColumnIndex(Repository.ReferenceCachesTableDescription.COLUMN_MODIF_DATE);
        referenceCaches.setModificationDate(from.getLong(modificationDateIndex));


        return referenceCaches;
    }

    @Override
    public IReferenceCaches create() {
        return new ReferenceCaches();
    }

    /**
     * Returns internal id, which is primary key
     */
    @Override
    public String getInternalId(IReferenceCaches obj) {
        // Example: continuing the id "a#u7" with ref "r3" gives the primary key "a#u7#r3".
        return getId(obj) + "#" + obj.getRefId();
    }
}

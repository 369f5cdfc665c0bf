/*
 * Declares a record that ties a user, an app and a reference id to a modification time, kept per
 * issue to track synchronization.
 */
package com.ralvavan.dp.reader.model.annotations;

/**
 * Reference Caches Entity
 * <p/>
 * * Stock the last synchronization for each issues
 */

public interface IReferenceCaches {

    /**
     * These are field names used in query conditions; SynchronizationManager matches ID against an
     * appId#userId key.
     */
    public static final String ID = "id";
    public static final String MODIFICATION_DATE = "modification_date";
    public static final String ISSUE_ID = "issueId";

    public String getUserId();

    public void setUserId(final String user_id);

    public void setAppId(final String app_id);

    public String getAppId();

    public String getRefId();

    public void setRefId(final String ref_id);

    public Long getModificationDate();

    public void setModificationDate(final Long modification_date);

}

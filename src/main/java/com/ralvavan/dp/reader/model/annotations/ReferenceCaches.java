/*
 * Holds one reference caches record in four mutable fields with no validation, so any value,
 * including null, is stored as given and read back unchanged.
 */
package com.ralvavan.dp.reader.model.annotations;

/**
 * Reference caches entity implementation.
 *
 */
public class ReferenceCaches implements IReferenceCaches {

    private String _userId;

    private String _appId;

    private String _refId;

    /**
     * Boxed, so it stays null until setModificationDate is called; SynchronizationManager sets it
     * to the run's synchronisation time before saving a record.
     */
    private Long _modificationDate;

    public ReferenceCaches(){
    }

    @Override
    public String getUserId() {
        return _userId;
    }

    @Override
    public void setUserId(final String userId) {
        _userId = userId;
    }

    @Override
    public void setAppId(final String appId) {
        _appId = appId;
    }

    @Override
    public String getAppId() {
        return _appId;
    }

    @Override
    public String getRefId() {
        return _refId;
    }

    @Override
    public void setRefId(final String ref_id) {
        _refId = ref_id;
    }

    @Override
    public Long getModificationDate() {
        return _modificationDate;
    }

    @Override
    public void setModificationDate(final Long modificationDate) {
        _modificationDate = modificationDate;
    }
}

/*
 * Plain value holder for an application cache record: a user id, an app id and a synchronization
 * date, with no logic beyond getters and setters. SqlApplicationCachesMapper joins the two ids
 * into its row key and stores the date.
 */
package com.ralvavan.dp.reader.model.annotations.data;

import com.ralvavan.dp.reader.model.annotations.IApplicationCaches;

public class ApplicationCaches implements IApplicationCaches {

    private String _userId;
    private String _appId;
    /**
     * Boxed, so it stays null until a date is set.
     */
    private Long _synchronizationDate;

    public ApplicationCaches() {
    }

    @Override
    public String getUserId() {
        return _userId;
    }

    @Override
    public void setUserId(String userId) {
        _userId = userId;
    }

    @Override
    public void setAppId(String appId) {
        _appId = appId;
    }

    @Override
    public String getAppId() {
        return _appId;
    }

    @Override
    public Long getSynchronizationDate() {
        return _synchronizationDate;
    }

    @Override
    public void setSynchronizationDate(Long synchronizationDate) {
        _synchronizationDate = synchronizationDate;
    }
}

package com.ralvavan.dp.reader.model.annotations;

/**
 * Cette entité contient les données relatives à la synch  entre les CLIENTS et
 * le SERVEUR.
 *
 */
public interface IApplicationCaches {

    String getAppId();

    void setAppId(String appId);

    String getUserId();

    void setUserId(String userId);

    Long getSynchronizationDate();

    void setSynchronizationDate(Long SynchronizationDate);
}

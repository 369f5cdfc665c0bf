/*
 * Reconciles annotations between a distant store and a local store for one user and app.
 * synchronize reads both per-app synchronization dates, gathers changed reference records from
 * each side and groups them by reference id. It then runs synchronizeIssue per group to exchange
 * the annotations before writing back the reference records. When two copies of an annotation
 * meet, the one with the later modification date wins, and everything pushed in a run is stamped
 * with one time adjusted by the network offset. The per-app record is written last, so a run that
 * stops early leaves the old date and the next run refetches the same changes.
 */
package com.ralvavan.dp.reader.model.annotations;

import android.text.TextUtils;

import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.dao.ObjectCriteria;
import com.ralvavan.utils.dao.QueryCondition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Synchronization Manager
 *         <p/>
 * The class provides method to synchronize
 * local annotations with distant annotations and reverse
 */

public class SynchronizationManager {

    private IAnnotationsEntities _distantEntities;
    private IAnnotationsEntities _localEntities;

    public SynchronizationManager(IAnnotationsEntities distantantAnnotationsEntities, IAnnotationsEntities localAnnotationsEntities) {
        this._distantEntities = distantantAnnotationsEntities;
        this._localEntities = localAnnotationsEntities;
    }

    /**
     * Reports whether the distant store synchronized after this device, using the same date rule
     * as synchronize. A missing record counts as 0, and a distant date of 0 forces the local one
     * to 0, so local 500 with distant 800 gives true, while local 800 with distant 0 gives false.
     */
    public boolean hasDistantChanges(String userId, String appId){
                               boolean hasDistantChanges = false;
        IApplicationCaches distantAppCaches = getDistantApplicationCaches(appId, userId);
        IApplicationCaches localAppCaches = getLocalSynchronizationDate(appId, userId);

        long distantSynchronizationDate = (distantAppCaches == null) ? 0L : distantAppCaches.getSynchronizationDate();
        long localSynchronizationDate = (localAppCaches == null) ? 0L : localAppCaches.getSynchronizationDate();

        localSynchronizationDate = (distantSynchronizationDate == 0) ? 0L : localSynchronizationDate;

        if(localSynchronizationDate < distantSynchronizationDate)
            hasDistantChanges = true;

        return hasDistantChanges;
    }

    /**
     * Sync the distant and the local database
     */
    public void synchronize(final String userId, final String appId){

        // This offset comes from DeviceUtils and is added to the device clock below unless it is
        // small.
        long timeDifference = DeviceUtils.getNetworkDateDifferenceSync();
        long synchronisationTime = System.currentTimeMillis();

        // Don't apply the time difference between 10min of synchronisation
        if (Math.abs(timeDifference) <= (60 * 10000)){
            timeDifference = 0;
        }

        // The synchronisation date is calculate with the time difference
        synchronisationTime = synchronisationTime + timeDifference;

        // The time is computed before this check, but nothing is read or written when either id is
        // empty.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(appId)){
            return;
        }

        IApplicationCaches distantAppCaches = getDistantApplicationCaches(appId, userId);
        IApplicationCaches localAppCaches = getLocalSynchronizationDate(appId, userId);

        long distantSynchronizationDate = (distantAppCaches == null) ? 0L : distantAppCaches.getSynchronizationDate();
        long localSynchronizationDate = (localAppCaches == null) ? 0L : localAppCaches.getSynchronizationDate();

        // Forcing the local date to 0 when the distant store has none makes the local query return
        // every record newer than 0, so a first run pushes all local data.
        localSynchronizationDate = (distantSynchronizationDate == 0) ? 0L : localSynchronizationDate;

        List<IReferenceCaches> distantReferenceCaches = null;
        // Distant records are fetched only when the distant side synchronized later; otherwise the
        // list stays null and every group below is local-only.
        if(localSynchronizationDate < distantSynchronizationDate){
            distantReferenceCaches = getDistantReferenceCaches(appId, userId, localSynchronizationDate);
        }

        List<IReferenceCaches> localReferenceCaches = getLocalReferenceCaches(userId, localSynchronizationDate);

        // Regroup every local and distant reference caches in one collection (each "issue" correspond to one group)
        HashMap<String, IssueCaches> issuesMap = new HashMap<>();

        // Distant records go in first, keyed by refId; a later distant record with the same refId
        // replaces the earlier one.
        if (null != distantReferenceCaches) {
            for (IReferenceCaches referenceCaches : distantReferenceCaches) {
                final IssueCaches issueCaches = new IssueCaches(referenceCaches.getRefId(), null, referenceCaches);
                issuesMap.put(referenceCaches.getRefId(), issueCaches);
            }
        }

        // Local records then fill the local slot of an existing group or start a local-only group,
        // so each refId ends up with exactly one group.
        for (IReferenceCaches referenceCaches : localReferenceCaches) {
            IssueCaches issueCaches = issuesMap.get(referenceCaches.getRefId());
            if(issueCaches == null){
                issueCaches = new IssueCaches(referenceCaches.getRefId(), referenceCaches, null);
                issuesMap.put(referenceCaches.getRefId(), issueCaches);
            }else{
                issueCaches.localReferenceCaches = referenceCaches;
            }
        }

        boolean shouldChangeDistantSyncDate = false;
        boolean shouldChangeLocalSyncDate = false;

        // Synchronis each group
        for (IssueCaches issueCaches : issuesMap.values()) {
            // Annotations are exchanged before the group's reference record is saved, and every
            // group gets the same local and distant dates.
            synchronizeIssue(userId, appId, issueCaches.refId, synchronisationTime, localSynchronizationDate, distantSynchronizationDate);

            // Only the distant side changed: the distant record is copied locally and the local
            // app date must catch up.
            if(issueCaches.localReferenceCaches == null){
                _localEntities.getReferenceCachesRepository().save(issueCaches.distantReferenceCaches);
                shouldChangeLocalSyncDate = true;
            }else if(issueCaches.distantReferenceCaches == null){
                issueCaches.localReferenceCaches.setModificationDate(synchronisationTime);
                _distantEntities.getReferenceCachesRepository().save(issueCaches.localReferenceCaches);
                shouldChangeDistantSyncDate = true;
            }else{
                issueCaches.localReferenceCaches.setModificationDate(synchronisationTime);
                final IReferenceCaches refCaches = issueCaches.distantReferenceCaches;
                refCaches.setModificationDate(synchronisationTime);
                _localEntities.getReferenceCachesRepository().save(refCaches);
                _distantEntities.getReferenceCachesRepository().save(refCaches);
                shouldChangeDistantSyncDate = true;
            }
        }

        // This runs whenever shouldChangeDistantSyncDate is set, writing a new app record with the
        // run time to both stores.
        if((shouldChangeDistantSyncDate && shouldChangeLocalSyncDate) || shouldChangeDistantSyncDate){
            final IApplicationCaches appCaches = _distantEntities.getApplicationCachesRepository().create();
            appCaches.setUserId(userId);
            appCaches.setAppId(appId);
            appCaches.setSynchronizationDate(synchronisationTime);
            _distantEntities.getApplicationCachesRepository().save(appCaches);
            _localEntities.getApplicationCachesRepository().save(appCaches);
        }else if(shouldChangeLocalSyncDate){
            // A null distant app record would give both dates 0, so no distant records would be
            // fetched and no distant-only group could set the flag; distantAppCaches is therefore
            // not null here.
            _localEntities.getApplicationCachesRepository().save(distantAppCaches);
        }
    }

    /**
     * Return the application caches from distant database
     * @param appId application id
     * @param userId user id
     * @return the application caches
     */
    public IApplicationCaches getDistantApplicationCaches(final String appId, final String userId){

        // Both stores key the app record as appId#userId, and getLocalSynchronizationDate builds
        // the same key.
        IApplicationCaches appCaches = _distantEntities.getApplicationCachesRepository().findOneById(appId + "#" + userId);

        return appCaches;
    }

    /**
     * Return the last time synchronized from local database
     * @param appId application id
     * @param userId user id
     * @return application caches object
     */
    public IApplicationCaches getLocalSynchronizationDate(final String appId, final String userId){

        IApplicationCaches appCaches = _localEntities.getApplicationCachesRepository().findOneById(appId + "#" + userId);

        return appCaches;
    }

    /**
     * Return the list of reference caches from distant database
     * @param appId application id
     * @param userId user id
     * @param synchronizationDate last synchronization date
     * @return the reference caches
     */
    public List<IReferenceCaches> getDistantReferenceCaches(final String appId, final String userId, final long synchronizationDate){
        List<IReferenceCaches> latestReplies = _distantEntities.getReferenceCachesRepository().find(new ObjectCriteria() {
            {
                add(new QueryCondition(IReferenceCaches.ID, "EQ", appId + "#" + userId));
                // The test is strictly greater than, so a record stamped exactly at the last
                // synchronization date is not fetched again.
                add(new QueryCondition(IReferenceCaches.MODIFICATION_DATE, "GT", synchronizationDate));
            }
        });
        return latestReplies;
    }

    /**
     * Return the list of reference caches from local database
     * @param userId user id
     * @param synchronizationDate last synchronization date
     * @return the reference caches
     */
    public List<IReferenceCaches> getLocalReferenceCaches(final String userId, final long synchronizationDate){
        // Get the reference caches modified since the synchronization date
        List<IReferenceCaches> latestReplies = _localEntities.getReferenceCachesRepository().find(new ObjectCriteria() {

            @Override
            public String getStringConditions() {
                // The date is written into the condition while the user id is bound as a
                // parameter; there is no app filter, so records of every app for this user are
                // returned.
                return "user_id=? AND " + IReferenceCaches.MODIFICATION_DATE + ">" + synchronizationDate;
            }

            @Override
            public String[] getParams() {
                return new String[]{userId};
            }
        });

        return latestReplies;
    }

    public List<IAnnotation> getAnnotationsAfterDate(final String userId, final String issueId, final long unixDate) {
        List<IAnnotation> list = null;

        // The query runs when at least one id is non-empty; when both are empty the method returns
        // null.
        if (!TextUtils.isEmpty(issueId) || !TextUtils.isEmpty(userId)) {
            //Get annotations modified since last update
            ObjectCriteria criteria = new ObjectCriteria() {
                {
                    // Distant annotations are addressed by the parent key userId#issueId, and
                    // synchronizeIssue passes the reference id as issueId.
                    add(new QueryCondition("parent", "EQ", userId + "#" + issueId));
                    add(new QueryCondition("modification_date", "GT", unixDate));
                }
            };

            //Get annotations from DynamoDB
            list = _distantEntities.getAnnotationRepository().find(criteria);
        }

        return list;
    }

    public void synchronizeIssue(final String userId, final String appId, final String refId, final long synchronisationTime, final long localSynchronisationDate, final long distantSynchronisationDate){

        List<IAnnotation> distantAnnotations = new ArrayList<>();
        Date stringDate = new Date(localSynchronisationDate);
        // Distant annotations are fetched when the distant side is newer or on a first run (local
        // date 0); otherwise the list stays empty and only local changes are pushed.
        if(localSynchronisationDate < distantSynchronisationDate || localSynchronisationDate == 0){
            distantAnnotations = getAnnotationsAfterDate(userId, refId, localSynchronisationDate);
        }

        List<IAnnotation> annotations = _localEntities.getAnnotationRepository().find(new ObjectCriteria() {
            @Override
            public String getStringConditions() {
                // This selects the user's local annotations for this reference that changed after
                // the last local synchronization.
                return "user_id=? AND ref_id=? AND modification_date>" + localSynchronisationDate;
            }

            @Override
            public String[] getParams() {
                return new String[]{userId, refId};
            }
        });

        // Both sets are computed from the lists as fetched, before any save in the loops below.
        Collection<IAnnotation> notInDynamoDB = CollectionsUtils.exclude(annotations, distantAnnotations);
        Collection<IAnnotation> notInLocalDB = CollectionsUtils.exclude(distantAnnotations, annotations);

        //Manage common annotations
        for (IAnnotation annot : distantAnnotations) {
            for (IAnnotation localAnnot : annotations) {
                // Pairs match by id and the newer copy wins: distant 200 against local 150 saves
                // the distant copy locally, while equal dates keep the local copy, restamp it and
                // write it to both stores.
                if (annot.getId().equals(localAnnot.getId())) {
                    if (annot != null && localAnnot != null && annot.getModificationDate() > localAnnot.getModificationDate()) {
                        // DynamoDB > Local
                        _localEntities.getAnnotationRepository().save(annot);
                    } else {
                        // Local > DynamoDB ou Local = DynamoDB
                        localAnnot.setModificationDate(synchronisationTime);
                        _distantEntities.getAnnotationRepository().save(localAnnot);
                        _localEntities.getAnnotationRepository().save(localAnnot);
                    }

                }
            }
        }

        // We check annotations that are not synchronized with DynamoDB
        for (IAnnotation annot : notInDynamoDB) {
            // Each annotation in this set gets the run time before it is pushed or deleted.
            annot.setModificationDate(synchronisationTime);

            if (!annot.isDeleted()) {
                _distantEntities.getAnnotationRepository().save(annot);
            } else {
                // If the annotation was created before the previous synchronization, the deletion is sent to DynamoDB
                if (annot.getCreationDate() <= localSynchronisationDate) {
                    _distantEntities.getAnnotationRepository().save(annot);
                    _localEntities.getAnnotationRepository().delete(annot);
                } /* Else annot was created after the last synchronization and never reached DynamoDB,
                     * so it is only deleted locally */
                else {
                    _localEntities.getAnnotationRepository().delete(annot);
                }

            }
        }

        // We add DynamoDB annotations to local DB
        for (IAnnotation annot : notInLocalDB) {
            //If the annotation is deleted online, we remove it from local DB
            if (annot.isDeleted()) {
                _localEntities.getAnnotationRepository().delete(annot);
            } else {
                _localEntities.getAnnotationRepository().save(annot);
            }
        }
    }

    /**
     * Groups one reference id with its local and distant records; synchronize always sets at least
     * one, and the other is null when that side had no change.
     */
    private static class IssueCaches {

        public String refId;
        public IReferenceCaches localReferenceCaches;
        public IReferenceCaches distantReferenceCaches;

        public IssueCaches(String refId, IReferenceCaches localReferenceCaches, IReferenceCaches distantReferenceCaches) {
            this.refId = refId;
            this.localReferenceCaches = localReferenceCaches;
            this.distantReferenceCaches = distantReferenceCaches;
        }

    }

}

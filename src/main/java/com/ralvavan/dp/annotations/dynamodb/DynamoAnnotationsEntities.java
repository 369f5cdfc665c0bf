/*
 * Hands out the DynamoDB repositories for application caches, reference caches and annotations,
 * creating each one on first request from the client of the shared DynamoDBManager and reusing it
 * afterwards. When the manager is null every getter returns null and removeAll does nothing.
 * removeAll uses the three repositories together to delete all stored data of one user in one
 * application.
 */
package com.ralvavan.dp.annotations.dynamodb;

import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.annotations.IAnnotationsEntities;
import com.ralvavan.dp.reader.model.annotations.IApplicationCaches;
import com.ralvavan.dp.reader.model.annotations.IReferenceCaches;
import com.ralvavan.utils.dao.IQueryCondition;
import com.ralvavan.utils.dao.IRepository;
import com.ralvavan.utils.dao.ObjectCriteria;
import com.ralvavan.utils.dao.QueryCondition;

import java.util.ArrayList;
import java.util.List;

public class DynamoAnnotationsEntities implements IAnnotationsEntities
{
    DynamoDBManager _db;
    IRepository<IApplicationCaches> _applicationCachesIRepository;
    IRepository<IReferenceCaches> _referenceCachesRepository;
    IRepository<IAnnotation> _annotationRepository;

    public DynamoAnnotationsEntities(DynamoDBManager db)
    {
        _db = db;
    } // 'ctor'

    @Override
    public IRepository<IApplicationCaches> getApplicationCachesRepository()
    {
        if (_applicationCachesIRepository == null && _db != null)
        {
            _applicationCachesIRepository = new DynamoApplicationCachesRepository(_db.ddb());
        } // if

        return _applicationCachesIRepository;
    } // 'getApplicationCachesRepository()'

    @Override
    public IRepository<IReferenceCaches> getReferenceCachesRepository()
    {
        if (_referenceCachesRepository == null && _db != null)
        {
            _referenceCachesRepository = new DynamoReferenceCachesRepository(_db.ddb());
        } // if

        return _referenceCachesRepository;
    } // 'getReferenceCachesRepository()'

    @Override
    public IRepository<IAnnotation> getAnnotationRepository()
    {
        if (_annotationRepository == null && _db != null)
        {
            _annotationRepository = new DynamoAnnotationRepository(_db.ddb());
        } // if

        return _annotationRepository;
    } // 'getAnnotationRepository()'

    public void removeAll(final String userId, final String appId)
    {
        if (_db != null)
        {
            // Application caches are keyed by "appId#userId", e.g. app "a1" and user "u5" give
            // "a1#u5".
            IApplicationCaches applicationCaches = getApplicationCachesRepository().findOneById(appId + "#" + userId);
            if (applicationCaches != null)
            {
                getApplicationCachesRepository().delete(applicationCaches);
            } // if

            // Reference caches are looked up with the same "appId#userId" value as an "id" EQ
            // condition.
            List<IReferenceCaches> referenceCachesList = getReferenceCachesRepository().find(new ObjectCriteria()
            {
                @Override
                public List<IQueryCondition> getConditions()
                {
                    return new ArrayList<IQueryCondition>()
                    {
                        {
                            add(new QueryCondition("id", "EQ", appId + "#" + userId));
                        }
                    };
                }
            });

            for (IReferenceCaches caches : referenceCachesList)
            {
                final String refId = caches.getRefId();
                // Annotations of each reference are found by their parent key "userId#refId"; the
                // annotation repository splits that on '#', so neither id may contain '#' or the
                // key is not applied.
                List<IAnnotation> annotationsList = getAnnotationRepository().find(new ObjectCriteria()
                {
                    @Override
                    public List<IQueryCondition> getConditions()
                    {
                        return new ArrayList<IQueryCondition>()
                        {
                            {
                                add(new QueryCondition("parent", "EQ", userId + "#" + refId));
                            }
                        };
                    }
                });

                for (IAnnotation annotation : annotationsList)
                {
                    // Each reference's annotations are deleted before the reference cache itself.
                    getAnnotationRepository().delete(annotation);
                } // for

                getReferenceCachesRepository().delete(caches);
            } // for
        } // if
    } // 'removeAll()'
}

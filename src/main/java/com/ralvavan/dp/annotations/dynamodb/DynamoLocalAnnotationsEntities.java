/*
 * Provides local repositories for annotations, application caches and reference caches, all stored
 * in the DatabaseManager's database. Each one is paired with a Dynamo-specific SQL mapper, so new
 * beans built from rows are the same classes the DynamoDB repositories map. Each repository is
 * created on its first request and kept in a field, so repeated calls return the same instance.
 */
package com.ralvavan.dp.annotations.dynamodb;

import com.ralvavan.dp.reader.layoutelements.pdf.data.DatabaseManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.annotations.IAnnotationsEntities;
import com.ralvavan.dp.reader.model.annotations.IApplicationCaches;
import com.ralvavan.dp.reader.model.annotations.IReferenceCaches;
import com.ralvavan.dp.reader.model.annotations.data.Repository;
import com.ralvavan.utils.dao.IRepository;

public class DynamoLocalAnnotationsEntities implements IAnnotationsEntities {

    /**
     * Kept so getDatabase is called only when a repository is first requested, not in the
     * constructor.
     */
    private DatabaseManager _dbManager;

    /**
     * Local Annotation Repository
     */
    private IRepository<IAnnotation> _localAnnotRepository;

    /**
     * Local application caches repository
     */
    private IRepository<IApplicationCaches> _localApplicationRepository;

    /**
     * Local reference caches repository
     */
    private IRepository<IReferenceCaches> _localReferenceRepository;


    public DynamoLocalAnnotationsEntities(DatabaseManager dbManager){

        _dbManager = dbManager;

    }
    @Override
    public IRepository<IApplicationCaches> getApplicationCachesRepository() {
        if (_localApplicationRepository == null) {
            // The SqlDynamo mapper makes rows come back as
            // DynamoApplicationCachesRepository.ApplicationCaches beans.
            _localApplicationRepository = new Repository.ApplicationCachesRepository(_dbManager.getDatabase(), new SqlDynamoApplicationCachesMapper());
        }

        return _localApplicationRepository;
    }

    @Override
    public IRepository<IReferenceCaches> getReferenceCachesRepository() {
        if (_localReferenceRepository == null) {
            // Rows come back as DynamoReferenceCachesRepository.ReferenceCaches beans.
            _localReferenceRepository = new Repository.ReferenceCachesRepository(_dbManager.getDatabase(), new SqlDynamoReferenceCachesMapper());
        }

        return _localReferenceRepository;
    }

    @Override
    public IRepository<IAnnotation> getAnnotationRepository() {
        if (_localAnnotRepository == null) {
            // Rows come back as DynamoAnnotationRepository.Annotation beans.
            _localAnnotRepository = new Repository.AnnotationRepository(_dbManager.getDatabase(), new SqlDynamoAnnotationMapper());
        }

        return _localAnnotRepository;
    }
}

/*
 * Supplies the local repositories for annotations, application caches and reference caches over
 * one shared data bridge. Each getter creates its repository the first time it is called, pairing
 * the bridge with the matching SQL mapper. Every later call returns that same instance.
 */
package com.ralvavan.dp.reader.model.annotations;

import com.ralvavan.dp.reader.model.annotations.data.AnnotationDataBridge;
import com.ralvavan.dp.reader.model.annotations.data.Repository;
import com.ralvavan.dp.reader.model.annotations.data.SqlAnnotationMapper;
import com.ralvavan.dp.reader.model.annotations.data.SqlApplicationCachesMapper;
import com.ralvavan.dp.reader.model.annotations.data.SqlReferenceCachesMapper;
import com.ralvavan.utils.dao.IRepository;

public class AnnotationsEntities implements IAnnotationsEntities {

    /**
     * Passed unchanged to every repository, so all three work through the same bridge.
     */
    private AnnotationDataBridge _dataBridge;
    private IRepository<IAnnotation> _localAnnotRepository;
    private IRepository<IApplicationCaches> _localApplicationRepository;
    private IRepository<IReferenceCaches> _localReferenceRepository;

    public AnnotationsEntities(AnnotationDataBridge manager) {
        this._dataBridge = manager;
    }

    public IRepository<IApplicationCaches> getApplicationCachesRepository() {
        // Built on first call only; the mapper is created once per entities object, and later
        // callers share its repository.
        if (_localApplicationRepository == null) {
            _localApplicationRepository = new Repository.ApplicationCachesRepository(_dataBridge, new SqlApplicationCachesMapper());
        }
        return _localApplicationRepository;
    }

    public IRepository<IReferenceCaches> getReferenceCachesRepository() {
        if (_localReferenceRepository == null) {
            _localReferenceRepository = new Repository.ReferenceCachesRepository(_dataBridge, new SqlReferenceCachesMapper());
        }
        return _localReferenceRepository;
    }

    /**
     * Same lazy pattern, pairing the bridge with the annotation SQL mapper.
     */
    public IRepository<IAnnotation> getAnnotationRepository() {
        if (_localAnnotRepository == null) {
            _localAnnotRepository = new Repository.AnnotationRepository(_dataBridge, new SqlAnnotationMapper());
        }
        return _localAnnotRepository;
    }

}

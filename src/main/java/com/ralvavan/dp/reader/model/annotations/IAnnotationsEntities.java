/*
 * Repositories the manager uses: annotations are loaded and saved, and a reference-cache row is
 * saved after each annotation write.
 */
package com.ralvavan.dp.reader.model.annotations;

import com.ralvavan.utils.dao.IRepository;

public interface IAnnotationsEntities {
    IRepository<IAnnotation> getAnnotationRepository();

    IRepository<IApplicationCaches> getApplicationCachesRepository();

    IRepository<IReferenceCaches> getReferenceCachesRepository();
}

/*
 * Contract for handing out the shared database helper and one repository per table, and for
 * deleting the database file.
 */
package com.ralvavan.dp.reader.model.annotations.data;

public interface IDataBaseManager {

    AnnotationDataBridge getDatabase();

    Repository getAnnotationRepository();

    Repository.ReferenceCachesRepository getReferenceCachesRepository();

    Repository.ApplicationCachesRepository getApplicationCachesRepository();

    void deleteDatabase();

}

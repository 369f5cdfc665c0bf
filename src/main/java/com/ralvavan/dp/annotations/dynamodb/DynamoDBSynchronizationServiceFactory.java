/*
 * Supplies the DynamoDB-specific pieces to the synchronization service factory. The remote entity
 * set wraps a DynamoDBManager built from the settings map, and the local set wraps the database
 * from DatabaseManager.getInstance. No listener is supplied.
 */
package com.ralvavan.dp.annotations.dynamodb;

import android.content.Context;

import com.ralvavan.dp.reader.layoutelements.pdf.data.DatabaseManager;
import com.ralvavan.dp.reader.model.annotations.AnnotationSynchronizationService;
import com.ralvavan.dp.reader.model.annotations.IAnnotationsEntities;
import com.ralvavan.dp.reader.model.annotations.SynchronizationServiceFactory;

import java.util.HashMap;

public class DynamoDBSynchronizationServiceFactory extends SynchronizationServiceFactory {
    @Override
    protected IAnnotationsEntities createDistantAnnotationsEntities(Context context, HashMap<String, Object> settings) {
        DynamoDBManager db = new DynamoDBManager(context, settings);
        IAnnotationsEntities distantAnnotationsEntities = new DynamoAnnotationsEntities(db);
        return distantAnnotationsEntities;
    }

    @Override
    protected IAnnotationsEntities createLocalAnnotationsEntities(Context context, HashMap<String, Object> settings) {
        // The settings map is not consulted; the local store depends only on the context.
        return new DynamoLocalAnnotationsEntities(DatabaseManager.getInstance(context));
    }

    @Override
    protected AnnotationSynchronizationService.AnnotationSynchronizationServiceListener createSynchronizationServiceListener() {
        return null;
    }
}

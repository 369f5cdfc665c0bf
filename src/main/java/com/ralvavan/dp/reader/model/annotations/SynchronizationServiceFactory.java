/*
 * Lets subclasses supply the listener and the distant and local annotation stores that a
 * synchronization service needs, each store built from a Context and a parameter map.
 */
package com.ralvavan.dp.reader.model.annotations;

import android.content.Context;

import java.util.HashMap;

public abstract class SynchronizationServiceFactory {

    protected abstract AnnotationSynchronizationService.AnnotationSynchronizationServiceListener createSynchronizationServiceListener();

    protected abstract IAnnotationsEntities createDistantAnnotationsEntities(Context context, final HashMap<String, Object> parameters);

    protected abstract IAnnotationsEntities createLocalAnnotationsEntities(Context context, final HashMap<String, Object> parameters);

}

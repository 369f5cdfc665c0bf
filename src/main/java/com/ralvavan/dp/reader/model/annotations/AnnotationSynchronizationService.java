/*
 * Sets up annotation synchronization from a factory class named in the settings and loaded by
 * reflection. The factory supplies distant and local entities, which feed a
 * SynchronizationManager. If any setup step fails, synchronize does nothing and hasDistantChanges
 * returns false.
 */
package com.ralvavan.dp.reader.model.annotations;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.reader.model.annotations.settings.AnnotationsSettings;

import java.lang.reflect.Constructor;

public class AnnotationSynchronizationService {

    protected SynchronizationManager _annotationSynchronizer;
    protected SynchronizationServiceFactory _factory;

    public AnnotationSynchronizationService(Context context,
                                            AnnotationsSettings synchSettings) {

        try {
            if (synchSettings.getSynchServiceClassName() != null) {
                // The named class needs a declared no-argument constructor and must implement
                // SynchronizationServiceFactory, or the cast below throws.
                Constructor<?> cons = Class.forName(synchSettings.getSynchServiceClassName()).getDeclaredConstructor();
                _factory = (SynchronizationServiceFactory) (cons.newInstance());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (_factory != null) {

            IAnnotationsEntities distantEntities = _factory.createDistantAnnotationsEntities(context, synchSettings.getDistantSettings());
            IAnnotationsEntities localEntities = _factory.createLocalAnnotationsEntities(context, synchSettings.getLocalSettings());

            // A manager is created only when both entity sources exist; otherwise it stays null.
            if (distantEntities != null && localEntities != null) {

                _annotationSynchronizer = new SynchronizationManager(distantEntities, localEntities);
            }
        }
    }

    public void synchronize(String userId, String applicationId) {
        if (_annotationSynchronizer != null) {
            _annotationSynchronizer.synchronize(userId, applicationId);

            // The factory is non-null whenever the manager exists. A listener is asked for anew on
            // each run and told only after synchronize has returned.
            AnnotationSynchronizationServiceListener listener = _factory.createSynchronizationServiceListener();
            if (listener != null) {
                listener.onAnnotationsSynchronized(userId, applicationId);
            }
        }
    }

    public boolean hasDistantChanges(String userId, String applicationId) {
        return _annotationSynchronizer != null ? _annotationSynchronizer.hasDistantChanges(userId, applicationId) : false;
    }


    public interface AnnotationSynchronizationServiceListener {
        void onAnnotationsSynchronized(@Nullable String userId, @NonNull String applicationId);
    }
}

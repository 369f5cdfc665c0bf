/*
 * Carries one annotation and the kind of change made to it as a reader event; both values come
 * back from the getters exactly as they were passed to the constructor.
 */
package com.ralvavan.dp.reader.model.events.reader;

import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;

public class AnnotationModificationEvent extends ReaderEvent {

    private IAnnotation _annotation;
    private AnnotationsManager.ModificationType _modificationType;

    public AnnotationModificationEvent(IAnnotation annotation, AnnotationsManager.ModificationType modificationType) {
        _annotation = annotation;
        _modificationType = modificationType;
    }

    public IAnnotation getAnnotation() {
        return _annotation;
    }

    public AnnotationsManager.ModificationType getModificationType() {
        return _modificationType;
    }

    /**
     * Builds its text from the annotation's location and the modification type, so it throws
     * NullPointerException if either of these, or the annotation, is null.
     */
    @Override
    public String toString() {
        return "AnnotationModificationEvent: " + _annotation.getLocation().toString() + " modification type: " + _modificationType.toString();
    }

}
